package com.lanmetra.thechurchapp.handlers.notes;

import com.lanmetra.thechurchapp.FragmentHostActivity;

/**
 * Notes only need this empty activity class; all the action happens in NoteFragment
 *
 */
public class NoteActivity extends FragmentHostActivity {
	//Do nothing; the hosted fragment will do everything.
}
