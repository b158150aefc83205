/*
 * Holds one chapter entry from the chapters feed: its id, display name and default flag, all as
 * strings, as BibleChapterParser reads them. copy makes a field-by-field copy, and toString gives
 * debug text.
 */
package com.lanmetra.thechurchapp;

public class BibleChapter implements BibleMenuItem {
    
    private static String FORMAT = "Bible Chapter:\n\tChapter Id: %s\n\tChapter Name: %s\n\tDefault: %s";
    public String chapterId;
    public String chapterName;
    public String chapterDefault;

    public BibleChapter copy() {
        BibleChapter copy = new BibleChapter();
        copy.chapterId = this.chapterId;
        copy.chapterName = this.chapterName;
        copy.chapterDefault = this.chapterDefault;

        return copy;
    }
    
    @Override
    public String toString() {
        return String.format(FORMAT,
                this.chapterId,
                this.chapterName,
                this.chapterDefault);
    }
}
