/*
 * Stateless formatting helpers for media and lists: durations through ICU MeasureFormat,
 * clock-style playback positions, speed multipliers and dates shown as time for today or as a date
 * otherwise. They also parse quoted key-value attribute strings, look up map keys ignoring case
 * and hash text to SHA-1 hex. The only shared value is the hour length used by formatPlaybackTime.
 */
package com.lanmetra.util;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Build;
import android.text.format.DateUtils;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil 
{
	// //////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////
	
	private static int hourMillis = 60 * 60 * 1000; 
	
	// //////////////////////////////////////////////////////////
	// Public Methods
	// //////////////////////////////////////////////////////////
	
	public static boolean stringsEqual(String s1, String s2)
	{
		// True when both are null or both are equal strings.
		return (s1 == s2 || (s1 != null && s1.equals(s2)));
	}
	
	public static String formatDuration(long milliseconds, int audioDurationType)
	{
		// MeasureFormat from android.icu needs API 24, so older versions get null instead of a
		// string.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { return null; }
		MeasureFormat.FormatWidth width = MeasureFormat.FormatWidth.WIDE;
		// Codes 20, 30 and 40 choose SHORT, 50 chooses NARROW, and 10 or any other code falls back
		// to WIDE.
		switch (audioDurationType) {
			case 10:
				width = MeasureFormat.FormatWidth.WIDE;
				break;
			case 20:
			case 30:
			case 40:
				width = MeasureFormat.FormatWidth.SHORT;
				break;
			case 50:
				width = MeasureFormat.FormatWidth.NARROW;
				break;
			default:
				width = MeasureFormat.FormatWidth.WIDE;
				break;
		}
		MeasureFormat measureFormat = MeasureFormat.getInstance(Locale.getDefault(), width);

		String time;
		if (milliseconds >= DateUtils.HOUR_IN_MILLIS) {
			int hours = (int) (milliseconds / DateUtils.HOUR_IN_MILLIS);
			// One hour or more shows hours and whole minutes with seconds dropped: 3,725,000 ms
			// gives 1 hour and 2 minutes.
			int minutes = (int) ((milliseconds % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
			time = measureFormat.formatMeasures(new Measure(hours, MeasureUnit.HOUR),
					new Measure(minutes, MeasureUnit.MINUTE));
		}
		else if (milliseconds >= DateUtils.MINUTE_IN_MILLIS) {
			// Under an hour rounds to the nearest minute by adding half a minute first: 90,000 ms
			// gives (90,000 + 30,000) / 60,000 = 2 minutes.
			int minutes = (int) ((milliseconds + (DateUtils.MINUTE_IN_MILLIS / 2)) / DateUtils.MINUTE_IN_MILLIS);
			time = measureFormat.format(new Measure(minutes, MeasureUnit.MINUTE));
		}
		else {
			// Seconds round the same way, so 59,600 ms becomes 60 seconds rather than 1 minute.
			int seconds = (int) ((milliseconds + (DateUtils.SECOND_IN_MILLIS / 2)) / DateUtils.SECOND_IN_MILLIS);
			time = measureFormat.format(new Measure(seconds, MeasureUnit.SECOND));
		}
		return time;

	}

	public static String formatMultiplier(float multiplier)
	{
		String formatPattern = "%1.0fx";
		// Whole values drop the decimal and others keep one: 1.0 gives "1x" and 1.5 gives "1.5x";
		// the separator follows the default locale.
		if (multiplier % 1 > 0) 
			formatPattern = "%1.1fx";
		return String.format(formatPattern, multiplier);
	}
	
	public static String formatPlaybackTime(int milliseconds, boolean elapsed)
	{
		// Negative input means an unknown position and gives a placeholder.
		if (milliseconds < 0)
			return "--:--";
		
	    StringBuilder builder = new StringBuilder();
	    if (!elapsed)
	        builder.append("-");
	    
	    Date date = new Date(milliseconds);
	    String format = "mm:ss";
	    int hours = milliseconds / hourMillis;
	    if(hours > 0)
	    	format = "h:mm:ss";
	    
	    SimpleDateFormat formatter = new SimpleDateFormat(format);
	    // The milliseconds are formatted as a date in UTC so the epoch offset reads as a plain
	    // duration: 65,000 gives "01:05" and 3,725,000 gives "1:02:05"; remaining time gets a
	    // leading minus.
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	    builder.append(formatter.format(date));
	    return builder.toString();
	}	

    public static String formatDate(Date date, boolean abbreviate)
    {
        String result = null;

        if (date != null) {
            int flags;

            // Dates from today show only the time; any other day shows the date; a null date
            // returns null.
            if (DateUtils.isToday(date.getTime())) {
                // time
                flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME;
            } else {
                // date
                flags = DateUtils.FORMAT_SHOW_DATE;
            }

            // abbreviate all fields if requested
            if (abbreviate) flags |= DateUtils.FORMAT_ABBREV_ALL;

            result = DateUtils.formatDateTime(TheChurchApp.getAppContext(), date.getTime(), flags);
        }

        return result;
    }
	
    public static Map<String,String> parseAttributes(String src)
    {
        Map<String, String> attributeMap = new HashMap<String, String>();
    	if (!StringUtils.isNotEmpty(src)) return attributeMap;
    	
    	// Each match takes a lazy key up to =" and a lazy quoted value, then an optional comma and
    	// spaces: a="1", b="2" gives {a=1, b=2}; later duplicate keys overwrite earlier ones.
    	Matcher matcher = Pattern.compile("(.+?)=\"(.+?)\",?\\s*", Pattern.CASE_INSENSITIVE).matcher(src);
    	while ( matcher.find() && (matcher.groupCount() > 1) ) 
    		attributeMap.put(matcher.group(1), matcher.group(2));  
    	
    	return attributeMap;
    }
    
    public static String findValueIgnoreCase(String key, Map<String, String> stringStringMap)
	{
		if (stringStringMap == null || key == null)
			return null;
		
		// Linear scan returning the first matching entry in the map's iteration order, or null
		// when nothing matches or either argument is null.
		for (Map.Entry<String, String> entry : stringStringMap.entrySet())
		{
			if (key.equalsIgnoreCase(entry.getKey()))
				return entry.getValue();
		}
		
		return null;
	}
    
    public static String sha1Hex(String text)
    {
    	if (text == null) 
    		return null;
    	
    	String result = null;
    	MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("SHA-1");
	    	digest.update(text.getBytes("UTF-8"));
	    	
	    	byte[] bytes = digest.digest();
	    	StringBuilder sb = new StringBuilder();
	    	// Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters;
	    	// null input or any failure returns null.
	    	for (byte b : bytes) 
	    		sb.append(String.format("%02x", b));
	    	
	    	result = sb.toString();
		}
		catch (Exception e)
		{
			result = null;
		}
    	
    	return result;
    }
}
