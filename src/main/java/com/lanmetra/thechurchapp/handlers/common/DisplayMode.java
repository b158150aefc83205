/*
 * Five display mode constants, declared from DEFAULT through NONE.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum DisplayMode {
    DEFAULT,
    IMAGE,
    POSITION,
    DATE,
    NONE;
}
