package com.lanmetra.feeds;

/* 
 * ParserType.java
 * 
 * Specifies the different kinds of parsers that can be used to read RSS feeds.
 * 
 */

/**
 * The Enum ParserType.
 */
public enum ParserType {SAX, DOM, ANDROID_SAX, XML_PULL}
