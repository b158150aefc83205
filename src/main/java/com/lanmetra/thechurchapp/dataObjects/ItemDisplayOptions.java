/*
 * Display settings for a single list item, compared field by field on top of the base options and
 * clamped during validation so the indicator's aspect ratio stays within a fixed range.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemDisplayOptions extends DisplayOptions {
	/**
	 * With a value of 5, validate keeps indicatorAspectRatio between 0.2 and 5.
	 */
	private static final float CLAMP_RATIO = 5f;

	public enum TextPosition {
		@SerializedName("below")
		Below,
		@SerializedName("overlay")
		Overlay,
		@SerializedName("none")
		None
	}

	@Expose
	public float indicatorAspectRatio = 1f;

	@Expose
	public boolean indicatorShadowEnabled = true;

	@Expose
	public float maxWidth;

	@Expose
	public TextPosition textPosition = TextPosition.Below;

    @Override
    public boolean equals(Object o) {
        if (super.equals(o) == false) { return false; }

        if ((o instanceof ItemDisplayOptions) == false) { return false; }

        ItemDisplayOptions item = (ItemDisplayOptions) o;

        return (indicatorAspectRatio == item.indicatorAspectRatio &&
                indicatorShadowEnabled == item.indicatorShadowEnabled &&
                maxWidth == item.maxWidth &&
                textPosition == item.textPosition);
    }

	@Override
	public void validate() {
		super.validate();

		// Clamp the aspect ratio between 1 / CLAMP_RATIO and CLAMP_RATIO.
		if (indicatorAspectRatio > CLAMP_RATIO) {
			indicatorAspectRatio = CLAMP_RATIO;
		}
		else if (indicatorAspectRatio <= 1f / CLAMP_RATIO) {
			// The lower bound uses <=, so a ratio of exactly 0.2 is rewritten to the same value,
			// while zero or negative ratios become 0.2.
			indicatorAspectRatio = 1f / CLAMP_RATIO;
		}
	}
}
