/*
 * Announces that an upload for a note has finished, as a local broadcast with action "noteEvent"
 * carrying the note and an event type. The type comes from the upload's HTTP method, and the
 * broadcast goes to listeners such as the note list screen.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;

public class NoteEventSender {

    public NoteHandler note = null;

    public NoteEventSender(NoteHandler note, AsyncDataUploader.QueueItem qi){
        this.note = note;
        this.type = typeFor(qi.method);
    }

    public enum NoteEventType{
        NONE,
        DELETE,
        UPDATE
    }
    /**
     * POST and PATCH both map to UPDATE, DELETE maps to DELETE, and any other method, including
     * null, stays NONE; receivers ignore NONE.
     */
    private NoteEventType typeFor(String method){
        NoteEventType note = NoteEventType.NONE;
        if("PATCH".equals(method) || "POST".equals(method)){
            note = NoteEventType.UPDATE;
        }else if("DELETE".equals(method)){
            note = NoteEventType.DELETE;
        }
        return note;
    }
    public NoteEventType type = NoteEventType.NONE;

    public void broadcast(){
        Intent i = new Intent("noteEvent");
        i.putExtra("noteEventNote", note);
        i.putExtra("noteEventType", type);
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(i);
    }
}
