/*
 * Two styles, written to and read from JSON as "default" and "modal".
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.SerializedName;

public enum PresentationStyle {
    @SerializedName("default")
    DEFAULT,
    @SerializedName("modal")
    MODAL
}
