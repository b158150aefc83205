/*
 * Checked exception holding either a message or a wrapped exception, which is kept in the public
 * innerException field rather than passed to super.
 */
package com.lanmetra.thechurchapp;

public class HandlerException extends Exception {
	private static final long serialVersionUID = 1L;
		
	public Exception innerException;
	
	public HandlerException() { }
	
	public HandlerException(String msg) {
		super(msg);
	}
	
	public HandlerException(Exception innerException) {
		this.innerException = innerException;
	}
}
