/*
 * Header display modes, matched by Gson to the lowercase JSON names.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.SerializedName;

public enum HeaderStyle {
	@SerializedName("default")
	DEFAULT,

	@SerializedName("hidden")
	HIDDEN,

	@SerializedName("transparent")
	TRANSPARENT
}
