/*
 * Two-value load state, either DEFAULT or LOADING.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum LoadState {
    DEFAULT,
    LOADING;
}
