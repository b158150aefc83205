package com.lanmetra.thechurchapp;

import java.net.URL;

/**
 * 
 * The Sharing object holds simple info for any media types that
 * have some sharing capabilities, such as facebook, twitter, etc.
 * See com.lanmetra.thechurchapp.SharingView
 *
 */
public class Sharing 
{
	public URL buyUrl;
	public URL twitterUrl;
	public String twitterPost;
	public String facebookPost;
	public String emailSubject;
	public String emailBody;
	
	/**
	 * Shallow copy. Every field is a String or URL, and both are immutable, so the copy's fields
	 * can be reassigned without touching the original.
	 */
	public Sharing copy()
	{
		Sharing copy = new Sharing();
		copy.buyUrl = buyUrl;

		copy.twitterUrl = twitterUrl;
		copy.twitterPost = twitterPost;
		copy.facebookPost = facebookPost;
		copy.emailSubject = emailSubject;
		copy.emailBody = emailBody;
		
		return copy;
	}
}
