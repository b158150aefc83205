/*
 * Holds a session ID and a guest token, read from the JSON keys sessionid and guest_token. The
 * static fromJson passes the work to the single Companion, whose Gson reads only @Expose fields. A
 * key missing from the JSON leaves its field null.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class SessionConstants {
    @Expose
    @SerializedName("sessionid")
    private String sessionId;
    @Expose
    @SerializedName("guest_token")
    private String guestToken;
    public static final SessionConstants.Companion Companion = new SessionConstants.Companion();

    public final String getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getGuestToken() {
        return this.guestToken;
    }

    public final void setGuestToken(String guestToken) {
        this.guestToken = guestToken;
    }

    public static final SessionConstants fromJson(String json) {
        return Companion.fromJson(json);
    }

    public static final class Companion {
        public final SessionConstants fromJson(String json) {
            // Malformed JSON makes Gson throw, and nothing here catches it.
            Object result = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation().create().fromJson(json, SessionConstants.class);
            return (SessionConstants)result;
        }

        /**
         * The constructor is private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

    }
}
