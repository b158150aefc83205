/*
 * Turns downloaded feed text into menu items for a list screen.
 */
package com.lanmetra.thechurchapp;

import java.util.List;

public interface BibleMenuItemParser<T extends BibleMenuItem> {

	List<T> parse(String data);

}
