package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes these as the lowercase names "none", "registered" and "finished".
 */
public enum TriggerState {
    /**
     * The trigger does not yet exist.
     */
    @SerializedName("none")
    NONE,

    /**
     * The trigger is registered and active
     */
    @SerializedName("registered")
    REGISTERED,

    /**
     * The trigger was registered, but has finished.
     */
    @SerializedName("finished")
    FINISHED
}
