package com.lanmetra.util;

import org.apache.http.HttpResponse;

/**
 * This is a convenience class that handles retrieving parameters from HttpResponses that are
 * parameter strings rather than JSON or XML data.
 *
 */
public class HttpResponseParams
{
	private HttpResponse response;
	private String responseBody;
	private String[] params;
	
	
	// INITIALIZION
	
	HttpResponseParams(HttpResponse resp)
	{
		response = resp;
		
		responseBody = NetworkUtil.getResponseBody(response);		
		params = responseBody.split("&"); //Split the body into a key/value pair array
	}
	
	
	/**
	 * Retrievees a parameter from the response object.
	 * @param parameter
	 * @return
	 */
	public String getParameter(String parameter)
	{
		// Matching on "name=" keeps "id" from matching "idx=5". The first match wins, and an
		// absent key gives null.
		String needle = parameter + "=";
		String ret = null;
		
		//Iterate over the key/value pairs
		for(String param : params)
		{
			if(param.startsWith(needle))
			{
				// Limit 2 keeps later '=' in the value, so "t=a=b" yields "a=b".
				String[] strings_in_pair = param.split("=", 2);
				String result = strings_in_pair[1];
				
				ret = result.trim();
				break;
			}
		}		
		
		return ret;
	}
}
