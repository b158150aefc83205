/*
 * Builds an Apache HttpClient request from a URL and an optional entity. The two-argument
 * constructor switches to POST only when the entity is non-null, and setContentType chooses a
 * POST_ constant. Each getRequest call creates a new HttpPost or HttpGet and sets the matching
 * Content-Type header.
 */
package com.lanmetra.util;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;

public class HttpRequestBuilder
{
	/**
	 * The POST_ values choose only the Content-Type; they share numbers with GET and POST but are
	 * stored in a separate field.
	 */
	public static final int POST_FORM = 0;
	public static final int POST_JSON = 2;
	public static final int POST_XML = 1;
	
	private static final String CONTENT_TEXT_JSON = "text/json";
	private static final String CONTENT_TEXT_XML = "text/xml";
	private static final String CONTENT_FORM_ENCODED = "application/x-www-form-urlencoded";
	
	private static final int GET = 0;
	private static final int POST = 1;
	
	private String requestUrl;
	private AbstractHttpEntity postEntity;
	
	private int method = GET;
	private int content = POST_FORM;
	
	private HttpRequestBase request;
	
	
	/**
	 * Sets the request url string
	 * @param url
	 */
	public HttpRequestBuilder(String url)
	{		
		requestUrl = url;
	}
	
	/**
	 * Sets the request url string
	 * @param url
	 * @param entity - Entity for a post request
	 */
	public HttpRequestBuilder(String url, AbstractHttpEntity entity)
	{
		requestUrl = url;
		postEntity = entity;
	
		if(postEntity != null)
			method = POST;
	}
	
	/**
	 * Converts the constant into a Content-Type
	 */
	public String getContentType()
	{
		switch(content)
		{
			case POST_FORM:
				return CONTENT_FORM_ENCODED;
			case POST_JSON:
				return CONTENT_TEXT_JSON;
			case POST_XML:
				return CONTENT_TEXT_XML;
			default:
				// Any unlisted value, such as 5, falls back to form-encoded.
				return CONTENT_FORM_ENCODED;
		}
	}
	

	public void setContentType(int type)
	{
		content = type;
	}
	
	public HttpRequestBase getRequest()
	{
		switch(method)
		{
			case POST:
				HttpPost httpPostRequest = new HttpPost(requestUrl);
				httpPostRequest.setEntity(postEntity);
				request = httpPostRequest;
			break;
			
			default:
				HttpGet httpGetRequest = new HttpGet(requestUrl);
				request = httpGetRequest;
		}
		
		// The header is set after the branch, so GET requests also carry a Content-Type.
		request.setHeader("Content-Type", getContentType());
		
		return request;
	}
}
