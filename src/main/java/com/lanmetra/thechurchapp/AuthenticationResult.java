/*
 * Holds the outcome of an authentication call as plain mutable fields: a result code, a message,
 * and an optional link with its display name.
 */
package com.lanmetra.thechurchapp;

/**
 * The result of a user authentication service call, as read by AuthenticationResultParser.
 */
public class AuthenticationResult {
	/**
	 * Starts at AuthenticationResultCode's default, so a result whose code is never set still
	 * reports that code rather than null. The other fields stay null until set.
	 */
	private AuthenticationResultCode resultCode = AuthenticationResultCode.getDefault();
	private String message;
	private String link;
	private String linkName;

	public AuthenticationResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(AuthenticationResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
}
