package com.lanmetra.thechurchapp.api;

/**
 * Interface for a callback class to get an App Key resolution.
 */
public interface AppKeyResolutionDelegate {
    /**
     * Handler for successful App Key resolution.
     *
     * @param structureUrl Structure URL for App Key.
     * @param appKey App Key.
     */
    void AppKeyResolved(String structureUrl, String appKey);

    /**
     * Handler for a failed App Key resolution.
     */
    void AppKeyResolutionError(Exception ex);
}
