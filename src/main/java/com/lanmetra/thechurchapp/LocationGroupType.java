/*
 * Names the distance bands used to group locations, each with its display text; the declaration
 * order also sets the fallback sort order in Location.compareTo, with Unknown last.
 */
package com.lanmetra.thechurchapp;

public enum LocationGroupType
{
    Within10Miles("Within 10 Miles"),
    Within20Miles("Within 20 Miles"),
    MoreThan20Miles("More Than 20 Miles"),
    Unknown("");
    
    private final String value;
    
    private LocationGroupType(String value)
    {
        this.value = value;
    }
    
    public String toString()
    {
        return value;
    }
    
    /**
     * Matches the display text exactly and case-sensitively; null or unmatched text returns the
     * default Unknown, so the result is never null.
     */
    public static LocationGroupType fromString(String text)
    {
        LocationGroupType type = null;
        
        if (text != null)
        {
            for (LocationGroupType b : LocationGroupType.values())
            {
                if (b.value.equals(text))
                {
                    type = b;
                    break;
                }
            }
        }
        
        if (type == null)
        {
            type = getDefault();
        }
        
        return type;
    }
    
    public static LocationGroupType getDefault()
    {
        return Unknown;
    }

}
