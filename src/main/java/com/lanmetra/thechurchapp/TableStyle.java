/*
 * Maps the integer style codes 0, 1 and 2 to table styles; fromInt returns the plain style for any
 * other value, so fromInt(7) gives TABLE_STYLE_PLAIN.
 */
package com.lanmetra.thechurchapp;

public enum TableStyle {
    TABLE_STYLE_PLAIN(0),
    TABLE_STYLE_GROUPED(1),
    TABLE_STYLE_CAROUSEL(2);
    
    private final int value;
    
    private TableStyle(int value) {
        this.value = value;
    }
    
    public static TableStyle fromInt(int value) {
        for(TableStyle type : values()) {
            if(type.value == value)
                return type;
        }
        
        return getDefault();
    }
    
    public int toInt() { return value; }
    public static TableStyle getDefault() { return TABLE_STYLE_PLAIN; }
}
