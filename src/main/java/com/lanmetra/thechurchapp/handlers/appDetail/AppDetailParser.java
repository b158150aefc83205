/*
 * Fills an AppDetailHandler's app data from an XML feed by attaching android.sax text listeners to
 * elements under a data root. All listeners are registered first, and then one Xml.parse() call
 * fires them. The content and alternativerows elements are required, while header is not. After a
 * successful parse, OtherFieldsParser reads the same string again to produce the other-fields
 * list.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

public class AppDetailParser implements FeedParser
{
	@Override
	public void parse(String data, final ActionHandler action)
	{
		// Remove extra whitespace (this helps us avoid unintended empty text)
		data = data.replaceAll(">\\s*<", "><");

		// Any handler that is not an AppDetailHandler makes this cast throw before parsing begins.
		final AppDetailHandler detail = (AppDetailHandler)action;


		// << data >>
		RootElement rootElement = new RootElement("data");
		
		// << data << header >>
		Element header = rootElement.getChild("header");
		
		// << data << content >>
		Element content = rootElement.requireChild("content");
		
		// << data << content << alternative rows >>
		Element alternativeRows = content.requireChild("alternativerows");



		// ~ header data ~
		
		// << data << header << icon pre-rendered >>
		Element iconPreRendered = header.getChild("iconprerendered");
		iconPreRendered.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Only "true", in any letter case, gives true; any other text gives false.
				detail.iconPreRendered = Boolean.parseBoolean(body);
			}
		});
		
		
		// ~ Content data ~
		
		// << data << content << title >>
		Element appName = content.getChild("title");
		appName.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				detail.app.title = body;
			}
		});

		// << data << content << image >>
		Element iconUrl = content.getChild("image");
		iconUrl.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				detail.app.imageUrl = body;
			}
		});

		// << data << content << appkey >>
		Element appKey = content.getChild("appkey");
		appKey.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				detail.app.appKey = body;
			}
		});
		
		// << data << content << description >>
		Element appDescription = content.getChild("description");
		appDescription.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				detail.app.description = body;
			}
		});
		
		// << data << content << alternative rows << row > >
		Element altRow = alternativeRows.getChild("row");
		altRow.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Rows are appended to the existing list in the order they appear in the document.
				detail.app.alternativeRows.add(body);
			}
		});
		
		// << data << content << summary >>
		Element summary = content.getChild("summary");
		summary.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// Summary and description both write the description field, so whichever element
				// ends later in the document wins.
				detail.app.description = body;
			}
		});
		
		// << data >> << header << iconprerendered >> << content >>
		try {
			Xml.parse(data, rootElement.getContentHandler());
			Log.i("AppDetailParser", "Parsed");
		} catch (Exception e) {
			Log.e("AppDetailParser", e.toString());
			// On a parse error, the fields filled so far are kept and the other fields are not
			// read.
			return;
		}
		
		// Fill in the other fields
		detail.app.otherFields = OtherFieldsParser.getOtherFields(data);
		
	}
	

}
