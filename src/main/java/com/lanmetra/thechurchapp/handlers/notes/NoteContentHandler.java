package com.lanmetra.thechurchapp.handlers.notes;

import com.lanmetra.thechurchapp.handlers.common.ContentHandler;

/**
 * This adds nothing to ContentHandler and behaves exactly like it.
 */
public class NoteContentHandler extends ContentHandler {
	//Nothing extra required at this time
}
