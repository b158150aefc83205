package com.lanmetra.util;

import android.graphics.drawable.Drawable;

import a.a.l.a.d_2;

public interface IconProvider
{
	/**
	 * @return The current target
	 */
    d_2 getTarget();
	
	/**
	 * @param target The target to use
	 */
    void setTarget(d_2 target);
	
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
