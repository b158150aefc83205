package com.lanmetra.thechurchapp;

public class ApplicationConfig {
    public static final String DOWNLOAD_FOLDER = "/Android/data/lanmetra/media/";

    public static final String APP_VERSION = "1.10.1";
    public static final String APP_NAME = "Sample App";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String BADGE = "The Church App";
    public static final String TITLE_COLOR = "#000000";
    public static final String BIBLE_BASE_URL = "http://bible-api.example";
    public static final String LANMETRA_KEY = "YOUR_API_KEY";
    public static final boolean DEBUG = false;
    public static final String LAUNCH_ID = "sampleapp";
    public static final String APP_FRIENDLY_NAME = "sampleapp";
    public static final String THEME = "minimal-dark";
}
