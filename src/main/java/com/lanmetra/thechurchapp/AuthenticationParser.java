/*
 * Turns the authentication structure XML into an Authentication record with android.sax callbacks.
 * Each recognised element gets a listener that writes its text into one shared record, and a
 * single Xml.parse run fires them all. Any parse failure returns null, which
 * AuthenticationActivity.StructureLoaded turns into an error screen.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

public class AuthenticationParser {


	private static final String TAG = "AuthenticationParser";

	private static final String DATA = "data";
	private static final String AUTH_SERVICE = "authservice";
	private static final String HANDLER = "handler";
	private static final String LINK = "link";
	private static final String BANNER = "banner";
	private static final String IMAGE = "image";



	/**
	 * Parse the file represented by the xml.
	 * @param xml The xml text to parse.
	 * @return An Authentication record representing the xml.
	 */
	public Authentication parse(String xml) {

		// Final so the anonymous listeners can capture it; each one fills in a field as its
		// element closes.
		final Authentication authentication = new Authentication();

		RootElement root = new RootElement(DATA);
		Element banner = root.getChild(BANNER);
		// getChild, not requireChild: without authservice the document still parses and this
		// setter is never called.
		root.getChild(AUTH_SERVICE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				authentication.setAuthServiceURL(body);
			}
		});

		// If handler or link is missing under data, the parse throws and parse returns null.
		Element handler = root.requireChild(HANDLER);
		handler.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				authentication.setHandlerType(body);
			}
		});
		Element link = root.requireChild(LINK);
		link.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				authentication.setHandlerURL(body);
			}
		});

		// These three are required only inside banner, so a document with no banner element still
		// parses.
		Element bannerHandler = banner.requireChild(HANDLER);
		bannerHandler.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				authentication.setBannerHandlerType(body);

			}

		});
		Element bannerLink = banner.requireChild(LINK);
		bannerLink.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				authentication.setBannerHandlerURL(body);

			}

		});
		Element bannerImage = banner.requireChild(IMAGE);
		bannerImage.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				authentication.setBannerImageURL(body);
				
			}

		});


		try {
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}

		return authentication;

	}






}
