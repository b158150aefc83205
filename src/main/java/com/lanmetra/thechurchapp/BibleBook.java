/*
 * Holds one book entry from the books feed, with every field kept as a string, as BibleBookParser
 * reads it. copy makes a field-by-field copy, and toString gives a multi-line debug text.
 */
package com.lanmetra.thechurchapp;

public class BibleBook implements BibleMenuItem {
    
    /**
     * Five %s filled in field order: dam id, book id, name, order and chapter count.
     */
    private static String FORMAT = "Bible Book:\n\tDam Id: %s\n\tBook Id: %s\n\tBook Name: %s\n\tBook Order: %s\n\tNumber of Chapters: %s";
    public String damId;
    public String bookId;
    public String bookName;
    public String bookOrder;
    public String numberOfChapters;


    public BibleBook copy() {
        BibleBook copy = new BibleBook();
        copy.damId = this.damId;
        copy.bookId = this.bookId;
        copy.bookName = this.bookName;
        copy.bookOrder = this.bookOrder;
        copy.numberOfChapters = this.numberOfChapters;

        return copy;
    }
    
    @Override
    public String toString() {
        return String.format(FORMAT,
                this.damId,
                this.bookId,
                this.bookName,
                this.bookOrder,
                this.numberOfChapters);
    }
}
