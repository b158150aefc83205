package com.lanmetra.thechurchapp.api;

/**
 * Interface for a callback class to get Structure data.
 */
public interface StructureDelegate {
    /**
     * Receives the raw body, decoded with the platform default charset.
     */
    void StructureLoaded(String structure);
    void StructureLoadError(Exception ex);
}
