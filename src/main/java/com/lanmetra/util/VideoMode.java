package com.lanmetra.util;

/**
 * The renditions a video feed can offer: mp4 files and m3u8 streams by size. Unknown is a url whose
 * rendition the feed did not say.
 */
public enum VideoMode {
    Unknown,
    mp4_320,
    mp4_360,
    mp4_480,
    mp4_720,
    mp4_1080,
    mp4_2k,
    mp4_4k,
    m3u8_320,
    m3u8_480,
    m3u8_720,
    m3u8_1080,
    m3u8_2k,
    m3u8_4k
}
