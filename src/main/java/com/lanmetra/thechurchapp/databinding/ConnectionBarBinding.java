/*
 * Abstract holder for the connection bar layout. Its constructor hands the binding component, root
 * and local field count to ViewDataBinding, then stores each view reference it is given. The
 * colorPalette and connectionData fields have no setters or readers in this class.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ConnectionBarData;

public abstract class ConnectionBarBinding extends ViewDataBinding {

    protected ColorPalette colorPalette;
    protected ConnectionBarData connectionData;
    /**
     * Each view reference is final and assigned only in the constructor, so a subclass must find
     * every view before calling super.
     */
    public final ImageButton expandToggle;
    public final Button mediaDownloadsButton;
    public final ImageButton expandArrow;
    public final Button givingButton;
    public final Button statusPageButton;
    public final Button websiteButton;
    public final View buttonsMarginBottom;
    public final View buttonsMarginTop;
    public final CardView cardView;
    public final ConstraintLayout contentContainer;
    public final TextView messageText;

    protected ConnectionBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton expandToggle, Button mediaDownloadsButton, ImageButton expandArrow, Button givingButton, Button statusPageButton, Button websiteButton, View buttonsMarginBottom, View buttonsMarginTop, CardView cardView, ConstraintLayout contentContainer, TextView messageText) {
        // The superclass is built first, so the view fields are still null while ViewDataBinding's
        // constructor runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.expandToggle = expandToggle;
        this.mediaDownloadsButton = mediaDownloadsButton;
        this.expandArrow = expandArrow;
        this.givingButton = givingButton;
        this.statusPageButton = statusPageButton;
        this.websiteButton = websiteButton;
        this.buttonsMarginBottom = buttonsMarginBottom;
        this.buttonsMarginTop = buttonsMarginTop;
        this.cardView = cardView;
        this.contentContainer = contentContainer;
        this.messageText = messageText;
    }
}
