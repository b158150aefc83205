/*
 * Memberless marker interface that bounds the item type of the menu generics.
 */
package com.lanmetra.thechurchapp;

public interface BibleMenuItem {
}
