package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;

import java.net.URL;
import java.util.List;

/** <p>
 * Convenience methods that improve on default methods offered in Java
 * ex: isEmpty(String s) checks for null as well as empty string
 * (NPE safety)
 * 
 *
 */
public class LangUtil
{
	/**
	 * Checks if a string s is empty - does NPE (Null Pointer Exception)
	 * checking, so you don't need to null check the string first.
	 * @param s
	 */
	public static boolean isEmpty(String s)
	{
		// null counts as empty. "  " is not empty, but isBlank treats it as blank.
		return s != null ? s.equals("") : true;
	}
	
	public static boolean isBlank(String str)
	{
		return str != null ? str.trim().equals("") : true;
	}
	
	public static boolean isNotBlank(String str)
	{
		return !isBlank(str);
	}
	
	public static boolean isEmpty(List l)
	{
		return l != null ? l.isEmpty() : true;
	}
	
	/**
	 * Strips all occurrences of the char array characters from the string text
	 * @param text The input string to modify
	 * @param chars The characters to remove from the input string
	 * @return The filtered string
	 */
	public static String removeChars(String text, char[] chars)
	{
		// Both arguments must be non-null. removeChars("a-b-c", {'-'}) returns "abc".
		String newString = "";
		
		for(int i = 0; i < text.length(); i++) //Iterate over the input
		{
			boolean okToUse = true;
			
			for(int j = 0; j < chars.length; j++) //Check to see if we match one of the bad characters
			{
				if(text.charAt(i) == chars[j])
					okToUse = false;
			}
			
			//If we are OK with the character...
			if(okToUse == true)
				newString += text.charAt(i); //Add it to our new string
		}
		
		return newString;
	}
	
	public static Uri convertToUri(URL url)
	{
		return url != null ? Uri.parse(url.toExternalForm()) : null;
	}
	
	/**
	 * Returns 0 for null or unparseable input, which cannot be told apart from a real "0".
	 */
	public static int parseInt(String num)
	{
		int k = 0;
		
		try {
			k = Integer.parseInt(num);
		}
		catch (NumberFormatException nfe)
		{
			Log.e("LangUtil", "ParseInt could not parse input", nfe);
		}
		
		return k;
	}
}
