package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

/**
 * LocationCoordinate JSON Object
 * with fields:
 * - lat
 * - lng
 */
public class LocationCoordinate {

    /**
     * Both default to 0.0 when absent from the JSON.
     */
    @Expose
    public double lat;

    @Expose
    public double lng;
}
