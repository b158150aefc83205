package com.lanmetra.thechurchapp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.LangUtil;

/**
 * Executes a parser in the background.
 * 
 * The result is triggered through an implementation of AsyncDelegate, which is typically the Activity that kicks off
 * the ParseTask.
 */
public class ParseTask extends AsyncTask<Object, Integer, Object>
	{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/** The Constant IDENTIFIER. */
	public static final String IDENTIFIER = "parse_task";
		
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Data Members
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/** The parser. */
	private Parser parser;
	
	/** The context. */
	private Context context;
		
	/** The result. */
	private Object result;
	
	/** The cancel flag. */
	private boolean cancel;
	
	/** The identifier. */
	private String identifier;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// AsyncTask Methods
	///////////////////////////////////////////////////////////////////////////////////////////////

	/* 
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Object doInBackground(Object... params)
		{
		// params[0] must be a Parser and params[1] a Context that also implements AsyncDelegate,
		// or the casts here and in getDelegate throw.
		parser = (Parser) params[0];
		context = (Context) params[1];
				
		try
			{
			long timeBegin = System.currentTimeMillis();
			result = parser.parse();
			long timeComplete = System.currentTimeMillis();
			
			long parseTime = timeComplete - timeBegin;
			
			Log.i(parser.getIdentity(), "Parser duration=" + parseTime + "ms");
			}
		catch (Throwable t)
			{    			
			Log.e(parser.getIdentity(), t.getMessage(), t);
			result = null;
			}
		
		return result;
		}		

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
		{
		// Cancelling before execution makes AsyncTask call onCancelled instead of onPostExecute,
		// so the delegate receives neither callback.
		if (TheChurchApp.appIsLocked())
			{
			this.cancel(true);
			}			
		}	

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
		{
		}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected void onPostExecute(Object result)
		{		
		// A parser that returns null is indistinguishable from one that threw.
		boolean failureConditions = (result == null);
		if (failureConditions)
			{
			// identifier is still null unless setIdentifier was called.
			getDelegate().onTaskFailed(identifier);
			}
		else
			{
			getDelegate().onTaskCompleted(identifier, result);
			}
		}
		
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Instance Accessors
	///////////////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Sets the identifier.
	 *
	 * @param identifier the new identifier
	 */
	public void setIdentifier(final String identifier)
		{
		// A null or empty identifier falls back to IDENTIFIER.
		if (LangUtil.isEmpty(identifier))
			{
			this.identifier = IDENTIFIER;
			}
		else
			{
			this.identifier = identifier;
			}
		}	
	
	/**
	 * Gets the delegate.
	 *
	 * @return the delegate
	 */
	private AsyncDelegate getDelegate()
		{
		return (AsyncDelegate) this.context;
		}
	}
