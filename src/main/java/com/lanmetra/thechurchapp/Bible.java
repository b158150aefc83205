/*
 * Holds one audio Bible selection and converts it to and from colon-delimited strings.
 * UpdateFromChapter and UpdateFromUrl read fixed positions from fcbhbible: URLs, while toString
 * and UpdateFromString round-trip all nine fields as comma-separated key:value pairs. Splitting
 * each format string gives the minimum part count its parser needs.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import java.net.URLDecoder;

public class Bible {
  /**
   * Splits into 9 pairs; UpdateFromString reads them back purely by position.
   */
  private static String FORMAT = "organizationId:%s,organization:%s,audioDisplayUrl:%s,book:%s,bookDisplayName:%s,chapter:%s,language:%s,version:%s,parameters:%s";
  private static String CHAPTER_FORMAT = "fcbhbible:newchapter:%s:%s";
  private static String URL_FORMAT = "fcbhbible:playlist:%s:%s:%s:%s";
  
  public int organizationId = -1;
  public String organization = null;
  public String audioDisplayUrl = null;
  public String book = null;
  public String bookDisplayName = null;
  public String chapter = null;
  public String language = null;
  public String version = null;
  public String parameters = null;
  
  /**
   * Builds a new instance with the same field values, so reassigning a field on the copy leaves
   * this one unchanged.
   */
  public Bible copy() {
    Bible bible = new Bible();
    bible.organizationId = organizationId;
    bible.organization = organization;
    bible.audioDisplayUrl = audioDisplayUrl;
    bible.book = book;
    bible.bookDisplayName = bookDisplayName;
    bible.chapter = chapter;
    bible.language = language;
    bible.version = version;
    bible.parameters = parameters;
    return bible;
  }
  
  /**
   * Needs at least 4 parts: fcbhbible:newchapter:Book%20Name:3 sets chapter 3 and display name
   * "Book Name". Shorter input changes nothing.
   */
  public void UpdateFromChapter(String url) {
    String[] items = url.split(":");
    String[] chapterFormat = Bible.CHAPTER_FORMAT.split(":");
    if (items != null && items.length >= chapterFormat.length) {
      setChapter(items[3]);
      updateBookDisplayName(URLDecoder.decode(items[2]));
    }
  }
  
  private void updateBookDisplayName(String displayName) {
    this.bookDisplayName = displayName == null ? "Bible" : displayName;
  }
  
  public void UpdateFromPlaylist(String url) {
    UpdateFromUrl(url);
  }

  /**
   * Needs at least 6 parts: fcbhbible:playlist:eng:v1:Gen:2 sets language, version, book and
   * chapter. A seventh part becomes parameters, and any later parts are ignored.
   */
  public void UpdateFromUrl(String url) {
    Log.d("Bible", "UpdateFromUrl: " + url);
    String[] items = url.split(":");
    String[] urlFormat = Bible.URL_FORMAT.split(":");
    if (items != null && items.length >= urlFormat.length) {
      this.language = items[2];
      this.version = items[3];
      this.book = items[4];
      this.setChapter(items[5]);
      if (items.length > urlFormat.length) {
        this.setParamters(items[6]);
      }
    }
  }

  /**
   * With fewer than 9 comma pieces nothing changes; a non-numeric organizationId makes parseInt
   * throw.
   */
  public void UpdateFromString(String str) {
    String[] items = str.split(",");
    String[] format = Bible.FORMAT.split(",");
    if (items != null && items.length >= format.length) {
	    this.organizationId = Integer.parseInt(items[0].replaceAll(".*:", ""));
	    this.organization = items[1].replaceAll(".*:", "");
	    this.audioDisplayUrl = items[2].replaceFirst("^[^:]*:", "");
	    this.book = items[3].replaceAll(".*:", "");
	    this.bookDisplayName = items[4].replaceAll(".*:", "");
	    this.setChapter(items[5].replaceAll(".*:", ""));
	    this.language = items[6].replaceAll(".*:", "");
	    this.version = items[7].replaceAll(".*:", "");
	    this.parameters = items[8].replaceAll(".*:", "");
    }
    Log.d("Bible", "UpdateFromString: \n\tstring passed in: " + str + " \n\ttoString: " + this.toString());
  }
  
  public String toString() {
    // %s writes null fields as the text null, which UpdateFromString reads back as that string.
    String returnValue = String.format(FORMAT, Integer.toString(organizationId), organization, audioDisplayUrl, book, bookDisplayName, chapter, language, version, parameters);
    Log.d("Bible", "toString: " + returnValue);
    return returnValue;
  }
  
  private void setChapter(String value) {
    if (value != null && !"".equals(value.trim())) {
      String newChapter = value.replaceAll(".*([0-9]*).*", "$0");
      Log.d("Bible", "setChapter: old value: *" + value + "* new value: *" + newChapter +  "*");
      if (newChapter != null && !"".equals(newChapter.trim())) {
        this.chapter = newChapter;
      }
    }
  }
  
  private void setParamters(String str) {
    if (str != null && !"".equals(str.trim())) {
      // Drops everything through the last PARAMETERS and one character after it, so PARAMETERS=a=1
      // becomes a=1.
      this.parameters = str.replaceAll(".*PARAMETERS.", "");
    }
  }
}
