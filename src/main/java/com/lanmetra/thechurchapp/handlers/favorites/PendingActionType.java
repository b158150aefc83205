/*
 * Kinds of favorites request; UNKNOWN is initial, NONE none pending.
 */
package com.lanmetra.thechurchapp.handlers.favorites;

public enum PendingActionType {
    UNKNOWN,
    ADD,
    REMOVE,
    REFRESH,
    NONE,
}
