package com.lanmetra.thechurchapp.api;

/**
 * Interface for a callback class to get Setup data.
 */
public interface SetupDelegate {
    /**
     * Called with the structure_url constant, which setup requires.
     */
    void SetupLoaded(String structureUrl);
    void SetupLoadError(Exception ex);
}
