/*
 * Holds the app menu feed, whose cache key is "app_menu". Its JSON "items" become rows for
 * AppMenuController, and an optional header is passed the base handler's parse-complete and
 * destroy calls.
 */
package com.lanmetra.widgets.appMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;

import java.util.ArrayList;

public class AppMenuHandler extends ActionHandler {
	public static final String KEY_KEBAB_MENU = "kebab_menu";
	private final static String KEY_APP_MENU = "app_menu";

	@Expose
	@SerializedName ("items")
	public ArrayList<TableRow> rows;

	@Expose
	public Header header;

	public AppMenuHandler() {
		super();
		feedCacheKey = KEY_APP_MENU;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (header != null) {
			header.destroy();
		}
	}

	@Override
	protected void onParseCompleted() {
		super.onParseCompleted();

		if (header != null) {
			header.onParseComplete();
		}
	}
}
