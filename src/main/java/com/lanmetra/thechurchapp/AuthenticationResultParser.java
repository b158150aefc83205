package com.lanmetra.thechurchapp;

import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

/**
 * This class knows how to parse the result of a user authentication service.
 *
 *	<response>
 *		<accepted/>
 *	</response>
 *
 *	-- or --
 *
 *
 *	<response>
 *		<rejected>The username and password you entered don't match.  Please try again.</rejected>
 *	</response>
 *
 *	-- or --
 *
 *
 *	<response>
 *		<rejected>The username and password you entered don't match.  Please try again.</rejected>
 *		<link>...</link>
 *		<linkname>...</linkname>
 *	</response>
 *
 */

public class AuthenticationResultParser {

	private static final String TAG = "AuthenticationResultParser";

	private static final String RESPONSE = "response";
	private static final String ACCEPTED = "accepted";
	private static final String REJECTED = "rejected";
	private static final String LINK = "link";
	private static final String LINK_NAME = "linkname";


	/**
	 * Parse the file represented by the xml.
	 * @param xml The xml text to parse.
	 * @return An AuthenticationResult record representing the xml.
	 */
	public AuthenticationResult parse(String xml) {

		final AuthenticationResult result = new AuthenticationResult();

		RootElement root = new RootElement(RESPONSE);
		// An empty accepted element still fires this end listener, with an empty body.
		root.getChild(ACCEPTED).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {

				result.setResultCode(AuthenticationResultCode.ACCEPTED);

			}
		});
		root.getChild(REJECTED).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {

				result.setResultCode(AuthenticationResultCode.REJECTED);
				result.setMessage(body);

			}
		});
		root.getChild(LINK).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {

				// Listeners run at each element's end in document order, so a rejected element
				// after the link would set the code back to REJECTED.
				result.setResultCode(AuthenticationResultCode.REJECTED_WITH_ACTION);
				result.setLink(body);

			}
		});
		root.getChild(LINK_NAME).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {

				result.setLinkName(body);

			}
		});


		try {
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}

		return result;

	}


}
