/*
 * Holds one language entry: its names, codes and the media, delivery and version lists. The
 * constructor starts every list empty, so toString and copy never meet a null list on a new
 * object. copy builds new lists that hold the same elements, so BibleVersion objects are shared
 * between the original and the copy.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BibleLanguage implements BibleMenuItem {
    
    /**
     * There are seven placeholders, while toString passes eight arguments. String.format ignores
     * the extra one, so versions are not printed.
     */
    private static String FORMAT = "Bible Language:\n\tLanguage Name: %s\n\tEnglish Name: %s\n\tLanguage Code: %s\n\tLanguage ISO: %s\n\tLanguage ISO Name: %s\n\tMedia: %s\n\tDelivery: %s\n";

    public String languageName;
    public String englishName;
    public String languageCode;
    public String languageIso;
    public String languageIsoName;
    public List<String> media;
    public List<String> delivery;
    public List<BibleVersion> versions;
    
    public BibleLanguage () {
        this.media = new ArrayList<String>();
        this.delivery = new ArrayList<String>();
        this.versions = new ArrayList<BibleVersion>();
    }
    
    public BibleLanguage copy() {
        BibleLanguage oldLanguage = this;
        BibleLanguage copy = new BibleLanguage();
        
        copy.languageName = this.languageName;
        copy.englishName = this.englishName;
        copy.languageCode = this.languageCode;
        copy.languageIso = this.languageIso;
        copy.languageIsoName = this.languageIsoName;
        
        copy.media = new ArrayList<String>(oldLanguage.media);
        copy.delivery = new ArrayList<String>(oldLanguage.delivery);
        // The new lists are separate, but their elements are the same objects as the original's.
        copy.versions = new ArrayList<BibleVersion>(oldLanguage.versions);
        
        // Collections.copy needs the target to be at least as long as the source. That holds
        // because each target was just built from that source, and the call writes the same
        // elements again.
        Collections.copy(copy.media, oldLanguage.media);
        Collections.copy(copy.delivery, oldLanguage.delivery);
        Collections.copy(copy.versions, oldLanguage.versions);

        Log.d("BibleLanguage", "Bible Language copy: " + copy.toString());
        
        return copy;
    }
    
    @Override
    public String toString() {
        return String.format(FORMAT,
                this.languageName,
                this.englishName,
                this.languageCode,
                this.languageIso,
                this.languageIsoName,
                this.media.toString(),
                this.delivery.toString(),
                this.versions.toString());
    }
}
