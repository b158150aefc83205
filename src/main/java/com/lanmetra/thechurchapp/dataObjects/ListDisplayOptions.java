package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListDisplayOptions extends DisplayOptions {
	@Expose
	public float contentWidthRatio;

	@Expose
	@SerializedName("itemDisplayOptions")
	public ItemDisplayOptions itemOptions = new ItemDisplayOptions();

	public boolean isXMLFallbackEnabledForIndicatorAspectRatio = false;

    @Override
    public boolean equals(Object o) {
        if (super.equals(o) == false) { return false; }

        if ((o instanceof ListDisplayOptions) == false) { return false; }

        ListDisplayOptions item = (ListDisplayOptions) o;

        // Two null itemOptions count as equal.
        boolean optionsEqual = (itemOptions == item.itemOptions || (itemOptions != null && itemOptions.equals(item.itemOptions)));

        return (optionsEqual &&
                contentWidthRatio == item.contentWidthRatio);
    }

	@Override
	public void validate() {
		super.validate();

		// itemOptions is clamped first, so the Stacked check below sees a ratio of at least 0.2.
		this.itemOptions.validate();

		// Styles not listed keep their values.
		switch (style) {
			case Grid:
			case Stacked:
				// Never allow overlay style for grid.
				if (style == Style.Grid && itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay) {
					itemOptions.textPosition = ItemDisplayOptions.TextPosition.Below;
				}

				// Stacked must have indicatorAspectRatio > 1 (widescreen).
				if (style == Style.Stacked && itemOptions.indicatorAspectRatio <= 1f) {
					itemOptions.indicatorAspectRatio = 1.78f;
				}

				// Set defaults based on Style for ratio between 0 and 1.
				if (contentWidthRatio <= 0f // hasn't been set
					 || contentWidthRatio > 1f // invalid value - do not allowed scaled-up content
					 || itemOptions.maxWidth <= 0f) // invalid value - need valid width.
				{
					// If either value is invalid both are reset together, e.g. Grid gets 0.8 and
					// 210.
					contentWidthRatio = (style == Style.Grid) ? 0.8f : 0.9f;
					itemOptions.maxWidth = (style == Style.Grid) ? 210f : 450f;
				}

				// If we're at full width, no need for a shadow.
				if (contentWidthRatio >= 1f) {
					itemOptions.indicatorShadowEnabled = false;
				}
				break;

			// Rows always overwrite contentWidthRatio but keep a positive maxWidth.
			case Rows:
				// Full width cells.
				contentWidthRatio = 1;

				// If maxWidth hasn't been set higher than 0, use a default width.
				if (itemOptions.maxWidth <= 0f) {
					itemOptions.maxWidth = 640f;
				}
				break;
		}
	}
}
