/*
 * Downloads a PDF from a URL on a worker thread into a fixed temp file, then hands the result to
 * its PDFFragment on the main thread. The worker's only output is a message ID sent to a
 * main-looper Handler. That Handler calls initializeContent on success or showError on failure.
 * The message handler uses the fragment field, so getFragment must have created the fragment
 * before the download ends. Every download overwrites the same TEMP_FILENAME.
 */
package com.lanmetra.thechurchapp.handlers.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AssetUtil;

public class PDFHandler extends NavigationHandler {
	
	protected PDFFragment fragment = null;
	protected Handler messageHandler;
	public static final String JSON_VALUE = "pdf";
	public final static String TEMP_FILENAME = "download.pdf";
	
	private static final String TAG = PDFHandler.class.getSimpleName();
	
	public PDFHandler() {
		super();
		this.type = HandlerType.PDF;
		
		Log.i(TAG, "Creating PDF handler");
		
		// Delivers download results to the fragment on the main thread
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.FILE_DOWNLOAD_COMPLETE:
					Log.i(TAG, "Got download complete message"); 
					fragment.initializeContent();
					break;
				case R.id.FILE_DOWNLOAD_FAILED:
					fragment.showError();
					break;
				default:
					super.handleMessage(msg);
				}	
			}
		};
		Log.i(TAG, "Message handler created");
	}
	
	/**
	 * Created lazily and reused until resetFragment clears it.
	 */
	@Override
	public HandlerFragment getFragment() {
		if (fragment == null) {
			fragment = new PDFFragment(this);
		}
		return fragment;
	}

	@Override
	public void resetFragment() {
		fragment = null;
	}

	@Override
	public boolean loadData(final String url) {
		// A null URL starts no thread and reports false to the caller.
		if (url == null) {
			return false;
		}
		
		Log.i(TAG, "Loading data from " + url);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int msgId;
				Log.i(TAG, "Beginning download");
				// Download PDF to a temporary file
				if (AssetUtil.downloadFile(url, TEMP_FILENAME, null)) {
					Log.i(TAG, "Download complete");
					msgId = R.id.FILE_DOWNLOAD_COMPLETE;
				} else {
					Log.i(TAG, "Download failed");
					msgId = R.id.FILE_DOWNLOAD_FAILED;
				}
				messageHandler.sendEmptyMessage(msgId);
			}
		};
			
		Thread thread = new Thread(runnable);
		thread.start();
		// Returns true as soon as the thread starts; the result arrives later as a message.
		return true;
	}
	
}
