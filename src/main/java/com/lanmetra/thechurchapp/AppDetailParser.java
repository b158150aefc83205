package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

public class AppDetailParser {
	private final static String TAG = "AppDetailParser";
	
	// root
	private final static String DATA = "data";
	
	// structure
	private final static String HEADER = "header";
	private final static String CONTENT = "content";
	private final static String ICON_PRERENDERED = "iconprerendered";
	private final static String TITLE = "title";
	private final static String IMAGE = "image";
	private final static String APP_KEY = "appkey";
	private final static String DESCRIPTION = "description";
	private final static String ALTERNATIVE_ROWS = "alternativerows";
	private final static String SUMMARY = "summary";
	private final static String ROW = "row";

	
	public String getIdentity() {
		return TAG;
	}
	
	public AppDetail parse(String xml) {
		final String strippedXml = xml.replaceAll(">\\s*<", "><");
		final AppDetail appDetail = new AppDetail();
		
		RootElement root = new RootElement(DATA);
		Element header = root.getChild(HEADER);
		Element content = root.requireChild(CONTENT);
		Element alternativeRows = content.requireChild(ALTERNATIVE_ROWS);
		
		header.getChild(ICON_PRERENDERED).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				appDetail.iconPreRendered = Boolean.parseBoolean(body);
			}
		});
		
		content.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.title = body;
			}
		});
		
		content.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.imageUrl = body;
			}
		});
		
		content.getChild(APP_KEY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.appKey = body;
			}
		});
		
		content.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.description = body;
			}
		});

		alternativeRows.getChild(ROW).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.alternativeRows.add(body);			
			}
		});
		
		content.getChild(SUMMARY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				appDetail.app.description = body;
			}
		});
		
		try {
			Xml.parse(strippedXml, root.getContentHandler());
			Log.i(TAG, "Parsed");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
		
		appDetail.app.otherFields = OtherFieldsParser.getOtherFields(strippedXml);
		
		return appDetail;
		
	}
}
