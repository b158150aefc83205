/*
 * Runs one prepared HttpRequestBase off the main thread through AsyncTask and reports the outcome
 * to an AsyncDelegate. doInBackground executes params[0] with a new DefaultHttpClient and returns
 * the response or null. onPostExecute then calls onTaskFailed or onTaskCompleted with the
 * identifier. A delegate must be supplied through a constructor or setDelegate before the task
 * finishes.
 */
package com.lanmetra.util;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestTask extends AsyncTask<Object, Integer, Object>
{
	public static final String IDENTIFIER = "http_request_task";
	
	public static final String TAG = "HttpRequestTask";
	private static final boolean SEND_REQUESTS = true;
	
	private AsyncDelegate delegate;
	private HttpRequestBase request;
	private String identifier;
	
	public HttpRequestTask()
	{
		
	}
	
	public HttpRequestTask(AsyncDelegate d)
	{
		delegate = d;
	}
	
	public HttpRequestTask(String id, AsyncDelegate d)
	{
		delegate = d;
		identifier = id;
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
		// Only the first parameter is used, and it must be an HttpRequestBase or the cast throws
		// ClassCastException.
		request = (HttpRequestBase) params[0];
		
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        
        
        // SEND REQUESTS
        if(SEND_REQUESTS)
        {
	        try
			{
	            // Protocol and I/O exceptions are swallowed, so the response stays null and
	            // onPostExecute reports a failure.
	            response = httpclient.execute(request);
			}
			catch (ClientProtocolException e) { } 
			catch (IOException e) {}
        }
        
        return response;
	}

	@Override
	protected void onPreExecute() { }

	@Override
	protected void onProgressUpdate(Integer... values) { }

	@Override
	protected void onPostExecute(Object result)
	{
		boolean req_error = false;
		HttpResponse response = (HttpResponse) result;
		
		LogUtil.d(TAG, "Request `" + identifier + "` replied...");
		LogUtil.d(TAG, NetworkUtil.debugResponse(response));
		
		// Any status other than 200, such as 201 or 404, counts as a failure; on success the raw
		// HttpResponse goes to the delegate.
		if(result == null || !NetworkUtil.responseHasStatus(response, 200))
		{
			req_error = true;
		}
		
		if(req_error)
			getDelegate().onTaskFailed(identifier);
		else
			getDelegate().onTaskCompleted(identifier, result);
	}
	
	
	public void setDelegate(AsyncDelegate asyncDelegate)
	{
		delegate = asyncDelegate;
	}
	
	public void setIdentifier(String id)
	{
		// Null or "" becomes IDENTIFIER; if neither this method nor the two-argument constructor
		// runs, the identifier stays null.
		if(LangUtil.isEmpty(id))
			identifier = IDENTIFIER;
		else
			identifier = id;
	}
	
	private AsyncDelegate getDelegate()
	{
		return delegate;
	}
	
}
