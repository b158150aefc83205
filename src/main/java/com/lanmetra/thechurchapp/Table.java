/*
 * Plain data holder for a table screen: header and table titles, a banner, two featured slots each
 * with a handler, image, title and subtitle, and the list of rows. The image sets start non-null,
 * while tableRows stays null until assigned.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.util.ImageResourceSet;

import java.util.List;

public class Table {
	public String headerTitle;
	public String tableTitle;
	public ImageResourceSet bannerImage = new ImageResourceSet();
	public NavigationHandler firstFeaturedHandler;
	public ImageResourceSet firstFeaturedImage = new ImageResourceSet();
	public String firstFeaturedTitle;
	public String firstFeaturedSubtitle;
	public NavigationHandler secondFeaturedHandler;
	public ImageResourceSet secondFeaturedImage = new ImageResourceSet();
	public String secondFeaturedTitle;
	public String secondFeaturedSubtitle;
	public List<TableRow> tableRows;
	
	public Table copy() {
		// The copy is shallow: image sets, handlers and the row list are shared with the original,
		// so changing the row list changes it in both.
		Table copy = new Table();
		copy.headerTitle = headerTitle;
		copy.tableTitle = tableTitle;
		copy.bannerImage = bannerImage;
		copy.firstFeaturedHandler = firstFeaturedHandler;
		copy.firstFeaturedImage = firstFeaturedImage;
		copy.firstFeaturedTitle = firstFeaturedTitle;
		copy.firstFeaturedSubtitle = firstFeaturedSubtitle;
		copy.secondFeaturedHandler = secondFeaturedHandler;
		copy.secondFeaturedImage = secondFeaturedImage;
		copy.secondFeaturedTitle = secondFeaturedTitle;
		copy.secondFeaturedSubtitle = secondFeaturedSubtitle;
		copy.tableRows = tableRows;
		return copy;
	}
}
