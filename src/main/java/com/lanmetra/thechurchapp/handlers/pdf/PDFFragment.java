/*
 * Shows a screen for a PDF that PDFHandler has already downloaded, and opens that file in another
 * app. The handler calls initializeContent when its download finishes. That call swaps the
 * downloading indicator for a launch button. Clicking the button sends the fixed temp file from
 * the download directory to an external viewer through a FileProvider content URI. If no installed
 * app accepts PDFs, the user sees a toast and the hosting activity closes.
 */
package com.lanmetra.thechurchapp.handlers.pdf;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AssetUtil;

import java.io.File;

public class PDFFragment extends HandlerFragment {

	private static final String TAG = "PDFActivity";
	public static final String MIME_TYPE_PDF = "application/pdf";

	public PDFFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public PDFFragment(PDFHandler handler) {
		super(handler);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.pdf;
	}

	@Override
	public void initializeContent() {
		// The feed URI string is used as the screen title.
		setTitle(this.handler.getFeedUri().toString());
		// The handler can call this before the view is inflated; in that case nothing is shown
		// until a later call.
		if (getView() != null) {
			View downloading = getView().findViewById(R.id.pdf_downloading);
			downloading.setVisibility(View.GONE);
			View launch = getView().findViewById(R.id.pdf_launch);
			launch.setVisibility(View.VISIBLE);
			// This cast requires the pdf_launch view in the layout to be a Button.
			Button launchButton = (Button) launch;
			launchButton.setOnClickListener(createPdfButtonListener());
			this.showContent();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		root.setBackgroundColor(Color.parseColor("#ffD9D9D9"));
		return root;
	}

	
	private View.OnClickListener createPdfButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File downloadDir = AssetUtil.getDownloadDirectory();
				PDFHandler handler = ((PDFHandler) PDFFragment.this.handler);
				// Must match the name PDFHandler writes to, or the viewer opens a missing or stale
				// file.
				File pdfFile = new File(downloadDir, PDFHandler.TEMP_FILENAME);
				// Open the downloaded PDF in an external viewer
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The read-grant flag lets the external viewer read the content URI, since the
				// file itself stays private to the app.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// getUriForFile throws IllegalArgumentException if no provider with this authority
				// covers the file's directory.
				Uri uri = FileProvider.getUriForFile(getActivity(), String.format("%s.provider", "com.lanmetra.thechurchapp.ligonier"), pdfFile);
				intent.setDataAndType(uri, MIME_TYPE_PDF);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Toast if no app can display the PDF
					AppUtil.showToast(PDFFragment.this.getActivity(), getString(R.string.error_cannot_handle_pdf));
					Log.e(TAG, e.toString(), e);
					// After the toast, finish closes the hosting activity, because nothing more
					// can be done on this screen.
					PDFFragment.this.getActivity().finish();
				}
			}
		};
	}
	
}
