/*
 * Adds an email address, subject and body to the HandlerField data; copy fills a fresh instance
 * through copyTo, which sets the three strings after the superclass fields, and toString appends
 * them to the base description.
 */
package com.lanmetra.thechurchapp.dataObjects;

public class EmailField extends HandlerField {
	public String address = null;
	public String body = null;
	public String subject = null;
	
	@Override public EmailField copy() {
		EmailField dest = new EmailField();
		copyTo(dest);
		return(dest);
	}

	@Override public String toString() {
        String base = super.toString();
        String value = String.format("%s Address: %s Body: %s Subject %s", base, address, body, subject);
        return value;
	}

	protected void copyTo(EmailField dest) {
		super.copyTo(dest);
		dest.address = address;
		dest.subject = subject;
		dest.body = body;
	}
}
