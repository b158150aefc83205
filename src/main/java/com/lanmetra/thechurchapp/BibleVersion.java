/*
 * Groups one language with its translations as a single Bible menu entry, and can copy and print
 * itself.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BibleVersion implements BibleMenuItem {

    //*****************************************
    // Member Variables
    //*****************************************
    public List<BibleTranslation> translations;
    public BibleLanguage language;


    public BibleVersion copy() {
        BibleVersion version = new BibleVersion();

        version.language = language.copy();
        // The new list can be changed without touching the source, but it holds the same
        // BibleTranslation objects; language and translations must both be non-null before copy.
        version.translations = new ArrayList<BibleTranslation>(translations);
        Collections.copy(version.translations, translations);
        Log.d("BibleVersion", "Bible Version copy: " + version.toString());

        return version;
    }

    @Override
    public String toString() {
        return "Bible Version:\n\t" + "Language: " + language.toString() + "\n\t" + "Translations: " + translations.toString();
    }
}
