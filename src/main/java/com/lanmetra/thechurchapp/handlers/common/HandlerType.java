/*
 * Handler kinds from Undefined to NoHandler. They carry no serialized names, so any lookup by name
 * has to match the exact case, as in sPub or RSSList.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum HandlerType {

    Undefined,

    App,

    AuthBrowser,
    AuthLogin,

    Feedback,

    Structure,
    SubTabs,
    Table,
    Grid,
    Reader,
    CarouselTable,

    MediaDetail,
    EventDetail,

    MediaDownloads,

    PlayAudio,
    PlayVideo,

    Prompt,

    StreamVideo,

    MoreInfo,

    InternalBrowser,
    ExternalBrowser,
    RSSList,
    PDF,
    Share,
    AppDetail,

    Locations,

    sPub,

    Email,
    Phone,

    Home,

    Inbox,
    InboxDetail,

    Settings,

    Chat,

    Bible,

    BlockPage,

    NoHandler;
}
