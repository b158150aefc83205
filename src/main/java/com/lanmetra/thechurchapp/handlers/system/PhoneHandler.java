/*
 * Builds a dial intent for a phone number, which opens the dialer with the number filled in. The
 * number comes from the Gson field or, when that is null, from the "number" extra and then the
 * "param" extra. The number is written to a Parcel after the base class state.
 */
package com.lanmetra.thechurchapp.handlers.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.AppUtil;

/**
 * Handles a phone intent.
 *
 */
public class PhoneHandler extends NavigationHandler {
	public static final String PARAM = "param";
	public static final String NUMBER = "number";

	@Expose
	public String number = null;

	public PhoneHandler() {
		super();
		type = HandlerType.Phone;
	}

	/**
	 * Fallback order: the field, then extras "number", then extras "param"; a non-null field is
	 * never overwritten.
	 */
	private void parseExtras() {
		if(number == null) {
			number = extras.get(NUMBER);
		}

		if(number == null) {
            number = extras.get(PARAM);
        }
	}

	@Override
	public Intent getIntent(Context context) {
		parseExtras();

		if(number != null) {
			// strip out any non digits
			number = AppUtil.getDialableNumber(number);

			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			return intent;
		} else {
			return null;
		}
	}

	@Override
	public boolean hasData() {
		return true;
	}

	@Override
	public void readFromParcel(Parcel p) {
		super.readFromParcel(p);
		// The read order must match writeToParcel: the base state first, then the number.
		number = p.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// make sure the extras have been parsed before writing the number
		parseExtras();
		// The number may still be null here if neither the field nor the extras supplied one.
		dest.writeString(number);
	}
}
