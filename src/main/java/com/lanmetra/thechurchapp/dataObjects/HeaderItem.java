/*
 * A navigation header entry that adds an ordering position and an optional legacy image store, and
 * resolves one image URL from that store or else from the inherited image set.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ImageUrlStore;

import java.net.URL;
import java.util.ArrayList;

public class HeaderItem extends NavigationItem {
	@Expose
	public int position = 0;

	public ImageUrlStore imageResourceSet;

	@Override
	public HeaderItem copy() {
		HeaderItem copy = new HeaderItem();

		copy.title = this.title;
		copy.subtitle = this.subtitle;
		copy.icon = this.icon;

		// The copy gets new actions and images lists, so adding to the copy's lists leaves this
		// item's lists unchanged; the elements inside them are shared.
		if (this.actions != null) {
			copy.actions = new ArrayList<>();
			copy.actions.addAll(this.actions);
		}

		if (this.images != null) {
			copy.images = new ImageSet();
			copy.images.addAll(this.images);
		}

		return copy;
	}

	public boolean getHasSubtitle() {
		return this.subtitle != null && !this.subtitle.isEmpty();
	}

	/**
	 * The legacy store takes precedence when present; otherwise the image set is searched by width
	 * with height 0, which skips its aspect-ratio matching.
	 */
	public URL getImageUrl(int targetWidth) {
		URL url = null;
		if (imageResourceSet != null) {
			url = imageResourceSet.getUrl(ImageUrlStore.ImageType.IMAGE);
		}
		else if (images != null) {
			url = images.getOptimalUrl(targetWidth, 0, null);
		}
		return url;
	}
}
