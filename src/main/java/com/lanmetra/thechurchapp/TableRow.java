/*
 * One entry of a parsed table: display text, position, date, thumbnail and two navigation
 * handlers. The parser fills it field by field, snapshots it with copy and clears it with reuse.
 * Two orderings are offered: the natural order by numeric position, highest first, and
 * TIMESTAMP_ORDER by date, oldest first.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import com.lanmetra.util.LangUtil;

import java.net.URL;
import java.util.Comparator;
import java.util.Date;

public class TableRow implements Comparable<TableRow> {
    
    /**
     * Orders rows by date, oldest first. A null row or a null date counts as time 0, so it sorts
     * ahead of any later dated row. The explicit comparisons return -1, 0 or 1 without narrowing a
     * long difference to int; for example, 1000 ms against 2000 ms gives -1.
     */
    static final Comparator<TableRow> TIMESTAMP_ORDER = new Comparator<TableRow>() {
        @Override
        public int compare(TableRow tr1, TableRow tr2) {
            if(tr1 == null || tr2 == null)
                Log.e("TableRow", "Timestamp Comparator found null TableRow");
            
            long time1 = (tr1 == null || tr1.getDate() == null) ? 0 : tr1.getDate().getTime();
            long time2 = (tr2 == null || tr2.getDate() == null) ? 0 : tr2.getDate().getTime();
            
            int result = (time1 < time2) ? -1 : ((time1 == time2) ? 0 : 1);
            
            return result;
        }
    };
    
    private String name = "";
    private String priorityName;
    private String alternative;
    public  NavigationHandler handler;
    public NavigationHandler priorityHandler;
    private String position = "";
    private Date date;
    private URL thumbnailUrl;
    
    /**
     * Shallow copy: the handlers, date and URL are shared references, which is why the parser
     * copies the handlers itself before calling this.
     */
    public TableRow copy() {
        TableRow copy = new TableRow();
        copy.name = this.name;
        copy.priorityName = this.priorityName;
        copy.alternative = this.alternative;
        copy.handler = this.handler;
        copy.priorityHandler = this.priorityHandler;
        copy.position = this.position;
        copy.date = this.date;
        copy.thumbnailUrl = this.thumbnailUrl;
        
        return copy;
    }
    
    /**
     * Clears every field so the parser can refill the same object. position is reset to an empty
     * string, while name becomes null.
     */
    public void reuse() {
        this.name = null;
        this.priorityName = null;
        this.alternative = null;
        this.handler = null;
        this.priorityHandler = null;
        this.position = "";
        this.date = null;
        this.thumbnailUrl = null;
    }
    
    public int intPosition() {
        return LangUtil.parseInt(position);
    }
    
    /**
     * Natural order puts higher positions first. The result starts at 1 and changes only when both
     * positions read as nonzero: 5 against 3 gives -1, 3 against 3 gives 0, and 3 against 5 stays
     * 1. A null argument or a zero position on either side also gives 1.
     */
    public int compareTo(TableRow tr) {    
        int compare = 1;
        if (tr != null) {
            if (intPosition() != 0 && tr.intPosition() != 0) {
                if (intPosition() > tr.intPosition()) {
                    compare = -1; 
                } else if(intPosition() == tr.intPosition()) {
                    compare = 0;
                }
            } 
        }
        return compare;
    } 
    
    public String toString() {
        return name;
    }
    
    // name
    public void setName(String n) { name = n; }
    /**
     * The priority handler, when one is attached, takes precedence over the regular one.
     */
    public NavigationHandler getHandler() { return (priorityHandler != null) ? priorityHandler : handler; }
    public String getName() { return name; }
    public void setPriorityName(String n) { priorityName = n; }
    public String getPriorityName() { return priorityName; }
    
    // alternative
    public void setAlternative(String alt) { alternative = alt; }
    public String getAlternative() { return alternative; }
    
    // position
    public void setPosition(String pos) { position = pos; }
    public String getPosition() { return position; }
    
    // date
    public void setDate(Date d) { date = d; }
    public Date getDate() { return date; }
    
    // thumbnail
    public void setThumbnailUrl(URL thumb) { thumbnailUrl = thumb; }
    public URL getThumbnailUrl() { return thumbnailUrl; }
}
