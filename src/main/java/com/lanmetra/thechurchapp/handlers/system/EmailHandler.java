/*
 * Builds a chooser intent for sending an email. The address, subject and body come from the Gson
 * fields, or from the extras map for any field that is still null. The three fields are written to
 * a Parcel after the base class state and read back in the same order.
 */
package com.lanmetra.thechurchapp.handlers.system;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;

public class EmailHandler extends NavigationHandler {
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String SUBJECT = "subject";
	public static final String PARAM = "param";

	@Expose
	public String address = null;
	@Expose
	public String body = null;
	@Expose
	public String subject = null;

	public EmailHandler() {
		super();
		type = HandlerType.Email;
	}

    @Override
    public Intent getIntent(Context context) {
        if(address == null) {
            // Extras only fill fields that are unset, so values from JSON or a parcel take
            // precedence; filled values stay in the fields.
            address = extras.get(ADDRESS);
        }
        if(body == null) {
            body = extras.get(BODY);
        }
        if(subject == null) {
            subject = extras.get(SUBJECT);
        }

		// With no address there is nothing to send, and null is returned; a null subject or body
		// is passed along as is.
		if(address != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.setType("plain/text");
			// The send intent is wrapped in a system chooser titled with the email_chooser string.
			return Intent.createChooser(intent, TheChurchApp.getAppContext().getString(R.string.email_chooser));
		} else {
			return null;
		}
	}

    @Override
	public boolean hasData() {
		// Always reports data as present, so callers that check hasData before loading never start
		// a fetch for this handler.
		return true;
	}

	@Override
	public void readFromParcel(Parcel p) {
		super.readFromParcel(p);
		// The read order must match writeToParcel: the base state, then address, body and subject.
		address = p.readString();
		body = p.readString();
		subject = p.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
		dest.writeString(body);
		dest.writeString(subject);
	}
}
