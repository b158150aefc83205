/*
 * Produces a parse result and an identity string, which ParseTask uses as its log tag.
 */
package com.lanmetra.thechurchapp;

public interface Parser
	{
	public Object parse();
	public String getIdentity();
	}
