/*
 * Parses feed source text for an action handler and may throw SAXException.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

import org.xml.sax.SAXException;

public interface FeedParser {
	public void parse(String source, ActionHandler action) throws SAXException;
}
