/*
 * Downloads the PDF named by the launching intent's data URI on a background thread into a fixed
 * file in the external file directory, then reports back on the UI thread. The activity is its own
 * AsyncDelegate: failure finishes it, while success shows the content and wires a button that
 * hands the file to an external viewer through a FileProvider URI. The static canDisplayPdf lets
 * callers check beforehand whether any installed activity handles the PDF MIME type.
 */
package com.lanmetra.thechurchapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.FileUtil;
import com.lanmetra.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * Displays PDF documents. Requires a PDF reader installed on the device.
 */
public class PDFActivity extends StatefulActivity implements AsyncDelegate
	{
	
	/** The Constant TAG. */
	private static final String TAG = "PDFActivity";

	/** The Constant TEMP_FILENAME. */
	private static final String TEMP_FILENAME = "download.pdf";

	/** The Constant MIME_TYPE_PDF. */
	public static final String MIME_TYPE_PDF = "application/pdf";

	/** The Constant LAYOUT. */
	private static final int LAYOUT = R.layout.pdf;
	
	/** The data url. */
	private String dataUrl;
	
	/* 
	 * (non-Javadoc)
	 * @see com.lanmetra.thechurchapp.StatefulActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		
		setContentView(LAYOUT);
		setBackgroundColor(Color.parseColor("#ffD9D9D9"));

		// Without a data URI there is nothing to download, so the activity closes at once.
		if (getIntent().getData() == null)
			{
			Log.e(TAG, "Intent has no data uri");
			finish();
			}
		else
			{
			dataUrl = getIntent().getData().toString();
			
			(new Thread(new Runnable()
			{
				public void run()
				{
					// Network and file work run off the UI thread; the null progress bar means no
					// progress is shown, and every download uses the same fixed file name.
					final boolean downloaded = FileUtil.externalFileFromUrl(dataUrl, TEMP_FILENAME, (ProgressBar) null);
					
					// The outcome is posted back to the UI thread because showing content and
					// changing views must happen there.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if (downloaded)
								{
								onTaskCompleted(null, null);
								}
							else
								{
								onTaskFailed(null);
								}
						}
					});
				}
			})).start();
			}
		}
		
	/* (non-Javadoc)
	 * @see com.lanmetra.thechurchapp.StatefulActivity#configureContentForDisplay()
	 */
	protected void configureContentForDisplay()
		{
		final Button viewInApp = (Button) findViewById(R.id.pdf_launch);
		viewInApp.setVisibility(Button.VISIBLE);
		viewInApp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
					{
					// This path must match the directory and file name used by the download above.
					File downloadedFile = new File(FileUtil.getExternalFileDirectory(), TEMP_FILENAME);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The read grant lets the external viewer open the content URI built on the
					// next line.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The authority is the app package plus ".provider" and must match the
					// FileProvider authority registered for the app, or getUriForFile throws.
					intent.setDataAndType(FileProvider.getUriForFile(PDFActivity.this, String.format("%s.provider", "com.lanmetra.thechurchapp.ligonier"), downloadedFile), MIME_TYPE_PDF);
					try
						{
						startActivity(intent);
						}
					catch (ActivityNotFoundException e)
						{
						// No installed app can open the PDF, so the user gets a toast and the
						// activity closes.
						AppUtil.showToast(PDFActivity.this, getString(R.string.error_cannot_handle_pdf));
						Log.e(TAG, e.toString(), e);
						finish();
						}
					}
			});
		}
	
	/** PDF device detection. */
	public static boolean canDisplayPdf(Context context)
		{
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(MIME_TYPE_PDF);
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

		// One or more activities resolving the PDF view intent means a viewer exists.
		if (list.size() > 0)
			{
			return true;
			}
		LogUtil.d(TAG, "canDisplayPdf = false");
		return false;
		}
	
	/* (non-Javadoc)
	 * @see com.lanmetra.util.AsyncDelegate#onTaskFailed(java.lang.String)
	 */
	public void onTaskFailed(String taskId)
		{
		Log.e(TAG, "Download failed: " + dataUrl);
		finish();
		}

	/* (non-Javadoc)
	 * @see com.lanmetra.util.AsyncDelegate#onTaskCompleted(java.lang.String, java.lang.Object)
	 */
	public void onTaskCompleted(String taskId, Object data)
		{
		// The title shows the full source URL.
		setTitle(dataUrl);
		
		// The content is shown first, then the launch button is made visible and wired.
		showContent();
		configureContentForDisplay();
		}
	
	/* (non-Javadoc)
	 * @see com.lanmetra.thechurchapp.StatefulActivity#onDestroy()
	 */
	@Override
	public void onDestroy()
		{
		super.onDestroy();
		
		if (isFinishing())
			{
			}
		}
	}
