/*
 * Names the handler kinds the app knows, grouped into structure and table layouts, detail screens,
 * media playback, browsers, RSS, email and call actions, PDF, Bible views, app detail, locations
 * and authentication, bracketed by Undefined and NoHandler.
 */
package com.lanmetra.thechurchapp;

public enum HandlerType {
	Undefined,

	Structure,

	SubTabs,
	PlainTable,
	HeaderPlainTable,
	GroupedTable,
	HeaderGroupedTable,
	FeaturedGroupedTable,
	CarouselTable,

	MediaDetail,
	EventDetail,
	
	PlayAudio,
	PlayVideo,
	StreamVideo,
	
	MoreInfo,

	InternalBrowser,
	ExternalBrowser,

	RSSList,

	Email,
	Call,

	PDF,

	Bible,
	BibleBooks,
	BibleTranslations,

	AppDetail,
	Locations,

	Authentication,

	NoHandler;	
}
