/*
 * Custom LinearLayout that inflates the title bar layout into itself, shows a title and lets
 * callers attach click handlers to the title text and buttons. It also tints the bar's background.
 * At construction the tint comes from the shared ApplicationStructure, and black is used when that
 * color is transparent. Both color setters end in the int overload, which recolors one layer of
 * the bar's background drawable.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ParseUtil;
import com.lanmetra.util.ViewUtil;

public final class TitleBar extends LinearLayout {
	private static final int LAYOUT = R.layout.title_bar;
	private static final int TITLE_BAR = R.id.titlebar_bar;
	private static final int BACKGROUND_TINT = R.id.titlebar_tint;
	private static final int TITLE_TEXT = R.id.titlebar_title;
	private static final float BG_COLOR_VALUE_THRESHOLD = .75f;
	
	private View layout;
	private View backgroundView;
	private Context context;
	private String title;
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
        // The layout is inflated into this view and kept, so later lookups of the title text
        // search the inflated tree.
        layout = ViewUtil.inflate(LAYOUT, this, context);
        backgroundView = (ViewGroup)layout.findViewById(TITLE_BAR);

        int remoteValue = ApplicationStructure.getSharedStructure().getTintColor();
        // Transparent means no tint is configured, so the bar falls back to black instead of
        // showing through.
        if (remoteValue == Color.TRANSPARENT) {
			setTitleBarColor("#000000");
        } else {
			setTitleBarColor(remoteValue);
        }
	}
	
	public void setTitle(String newTitle) {
		// Null is stored as an empty string, so getTitle returns null only before the first
		// setTitle call.
		title = newTitle != null ? newTitle : "";
		TextView titleText = (TextView)layout.findViewById(TITLE_TEXT);
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitleBarColor(String newColor) {
		// A null string is replaced by black before parsing, and a transparent parse result is
		// also turned into black.
		int color = ParseUtil.optionalHexColor("TitleBar", newColor != null ? newColor : "#000000");
		if (color == Color.TRANSPARENT) {
			color = Color.BLACK;
		}
		setTitleBarColor(color);
	}

	public void setTitleBarColor(int newColor) {
		if (newColor == Color.TRANSPARENT) {
			newColor = Color.BLACK;
		}
		
		float hsv[] = new float[3];
		Color.colorToHSV(newColor, hsv);
		
		if (hsv[2] > BG_COLOR_VALUE_THRESHOLD) {
			hsv[2] = BG_COLOR_VALUE_THRESHOLD;
		}
		
		// The bar's background must be a LayerDrawable holding a GradientDrawable layer with the
		// tint id, or these casts throw. Only that layer's fill color changes.
		LayerDrawable tiledBackground = (LayerDrawable)backgroundView.getBackground();
		GradientDrawable colorDrawable = (GradientDrawable)tiledBackground.findDrawableByLayerId(BACKGROUND_TINT);
		colorDrawable.setColor(newColor);
	}

	public void setTitleButtonClickListener(int resId, OnClickListener listener) {
        ImageButton button = (ImageButton)findViewById(resId);
        // The button is made visible each time a listener is attached, and the id is searched from
        // this view downward.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
	}

	public void setTitleTextClickListener(OnClickListener listener) {
        TextView titleText = (TextView)layout.findViewById(TITLE_TEXT);
        titleText.setOnClickListener(listener);
	}
}
