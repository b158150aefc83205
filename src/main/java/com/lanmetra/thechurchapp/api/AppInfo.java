package com.lanmetra.thechurchapp.api;

/**
 * Application Info for an entity resolved from an app key.
 */
public class AppInfo {
    /**
     * Name of entity.
     */
    public String title;

    /**
     * Structure URL from Setup call.
     */
    public String structureUrl;

    /**
     * App key.
     */
    public String appKey;

    /**
     * Launch link.
     */
    public String launchLink;
}
