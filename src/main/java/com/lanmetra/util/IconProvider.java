package com.lanmetra.util;

import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Contract for a holder of a DrawerArrowDrawable target, an icon drawable and a title.
 */
public interface IconProvider
{
	/**
	 * @return The current target
	 */
    DrawerArrowDrawable getTarget();
	
	/**
	 * @param target The target to use
	 */
    void setTarget(DrawerArrowDrawable target);
	
	/**
	 * @param drawable The icon drawable to set
	 */
    void setIcon(Drawable drawable);
	
	/**
	 * @return The icon drawable
	 */
    Drawable getIcon();
	
	/**
	 * @param title The title to set
	 */
    void setTitle(String title);
}
