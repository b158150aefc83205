/*
 * Binds a ConnectionBarData object and a ColorPalette onto a collapsible bar of buttons, a message
 * and an expand arrow, and routes the bar's clicks back into the data object. Setters and observed
 * field changes OR bits into mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits and updates only the views whose bits are set. Bit 0x1 marks the data object,
 * 0x2 the palette, 0x4 and 0x8 single data fields, and 0x10 a full refresh. Six
 * PositionClickListener instances carry source ids 1 to 6 into onItemClicked, which calls the
 * matching ConnectionBarData method.
 */
package com.lanmetra.thechurchapp.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.listeners.PositionClickListener;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.ConnectionBarData;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewBindingAdapter;

public class ConnectionBarBindingImpl extends ConnectionBarBinding implements PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the two margin view ids to slots 10 and 11 so mapBindings finds them by id;
     * executeBindings never sets values on them.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.buttons_margin_top, 10);
        sViewsWithIds.put(R.id.buttons_margin_bottom, 11);
    }
    /**
     * Inner ConstraintLayout from slot 3, kept here because executeBindings sets its height
     * directly and the base constructor receives no view from that slot.
     */
    private final ConstraintLayout rootLayout;
    // click listeners, each carrying the source id passed to onItemClicked
    private final android.view.View.OnClickListener mStatusPageListener;
    private final android.view.View.OnClickListener mToggleListener;
    private final android.view.View.OnClickListener mWebsiteListener;
    private final android.view.View.OnClickListener mExpandListener;
    private final android.view.View.OnClickListener mMediaDownloadsListener;
    private final android.view.View.OnClickListener mGivingListener;
    /**
     * Starts with every bit set so the binding reads as pending until the constructor's
     * invalidateAll narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    public ConnectionBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated tree into a 12-slot array, filling slots from tagged
        // views and from the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ConnectionBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves the one observable slot that setData uses for the
        // ConnectionBarData object. Each cast must match the view type at that slot in the layout,
        // or construction fails with ClassCastException.
        super(bindingComponent, root, 1
            , (ImageButton) bindings[1]
            , (Button) bindings[7]
            , (ImageButton) bindings[5]
            , (Button) bindings[6]
            , (Button) bindings[9]
            , (Button) bindings[8]
            , (View) bindings[11]
            , (View) bindings[10]
            , (CardView) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[4]
            );
        this.expandToggle.setTag(null);
        this.mediaDownloadsButton.setTag(null);
        this.expandArrow.setTag(null);
        this.givingButton.setTag(null);
        this.statusPageButton.setTag(null);
        this.websiteButton.setTag(null);
        this.cardView.setTag(null);
        this.contentContainer.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[3];
        this.rootLayout.setTag(null);
        this.messageText.setTag(null);
        setRootTag(root);
        // Source ids are 1 expand toggle, 2 expand arrow, 3 giving, 4 media downloads, 5 website
        // and 6 status page; onItemClicked switches on these numbers.
        mStatusPageListener = new PositionClickListener(this, 6);
        mToggleListener = new PositionClickListener(this, 2);
        mWebsiteListener = new PositionClickListener(this, 5);
        mExpandListener = new PositionClickListener(this, 1);
        mMediaDownloadsListener = new PositionClickListener(this, 4);
        mGivingListener = new PositionClickListener(this, 3);
        // Sets bit 0x10 so the first executeBindings binds every view and attaches the fixed click
        // listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x10 is part of every mask executeBindings
                // tests, so any earlier bits would add nothing.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (11 == variableId) {
            setPalette((ColorPalette) variable);
        }
        else if (2 == variableId) {
            setData((ConnectionBarData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The palette is not registered as an observable, so colours change only when this setter is
     * called again; bit 0x2 refreshes the button and text colours and the card colour.
     */
    public void setPalette(ColorPalette Palette) {
        this.colorPalette = Palette;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setData(ConnectionBarData data) {
        // Registering at slot 0 replaces the observer on any earlier data object, so changes on
        // the new one reach onFieldChange with localFieldId 0.
        updateRegistration(0, data);
        this.connectionData = data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData((ConnectionBarData) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole object changed and refreshes everything the data drives. Field 21
     * sets 0x4, which only re-reads the message text. Field 4 sets 0x8, which only re-reads
     * expandability for the arrow. Any other field id returns false and schedules nothing.
     */
    private boolean onChangeData(ConnectionBarData Data, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means a change made during binding sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColorPalette palette = colorPalette;
        ConnectionBarData data = connectionData;

        int colorPaletteBlockColor = 0;
        int colorPalettePrimaryAccentColor = 0;
        // With a null palette both colours stay 0.
        if ((dirtyFlags & 0x12L) != 0 && palette != null) {
            colorPaletteBlockColor = palette.getBlockColor();
            colorPalettePrimaryAccentColor = palette.getPrimaryAccentColor();
        }

        java.lang.String dataText = null;
        int websiteVisibility = 0;
        int barHeight = 0;
        int toggleBackgroundColor = 0;
        int arrowVisibility = 0;
        int givingVisibility = 0;
        int contentVisibility = 0;
        int arrowRotation = 0;
        boolean dataExpanded = false;
        // 0x1f covers every input bit; each block below checks only the subset that affects its
        // own values.
        if ((dirtyFlags & 0x1fL) != 0) {
                if ((dirtyFlags & 0x11L) != 0) {
                        java.lang.String dataGivingUrl = null;
                        boolean dataVisible = false;
                        java.lang.String dataWebsiteUrl = null;
                        if (data != null) {
                            dataGivingUrl = data.getGivingUrl();
                            dataVisible = data.getVisible();
                            dataWebsiteUrl = data.getWebsiteUrl();
                        }
                        if(dataVisible) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                        // A null data object leaves both URLs null, so the giving and website
                        // buttons are both hidden.
                        boolean dataGivingUrlNotNull = (dataGivingUrl) != (null);
                        contentVisibility = (dataVisible) ? android.view.View.VISIBLE : android.view.View.GONE;
                        boolean dataWebsiteUrlNotNull = (dataWebsiteUrl) != (null);
                        if(dataGivingUrlNotNull) {
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                        }
                        if(dataWebsiteUrlNotNull) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                        givingVisibility = (dataGivingUrlNotNull) ? android.view.View.VISIBLE : android.view.View.GONE;
                        websiteVisibility = (dataWebsiteUrlNotNull) ? android.view.View.VISIBLE : android.view.View.GONE;
                }
                // The expanded state is also read on a palette-only change (0x2) because the card
                // colour depends on both. The height, rotation and toggle values inside still need
                // the data or full-refresh bits.
                if ((dirtyFlags & 0x13L) != 0) {
                        if (data != null) {
                            dataExpanded = data.getExpanded();
                        }

                        if(dataExpanded) {
                                dirtyFlags |= 0x40L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                        }
                        if((dirtyFlags & 0x11L) != 0) {
                            if(dataExpanded) {
                                    dirtyFlags |= 0x100L;
                                    dirtyFlags |= 0x1000L;
                                    dirtyFlags |= 0x10000L;
                                    dirtyFlags |= 0x100000L;
                            }
                            else {
                                    dirtyFlags |= 0x80L;
                                    dirtyFlags |= 0x800L;
                                    dirtyFlags |= 0x8000L;
                                    dirtyFlags |= 0x80000L;
                            }
                            // Example: expanded gives rotation 180 and a toggle colour of
                            // 0xFF000000 run through applyAlpha with 0.6f. Collapsed gives
                            // rotation 0 and colour 0, which convertColorToDrawable turns into a
                            // transparent drawable.
                            arrowRotation = (dataExpanded) ? (180) : (0);
                            // expanded bar wraps its content, collapsed bar has a fixed height
                            barHeight = (dataExpanded) ? (ViewGroup.LayoutParams.WRAP_CONTENT) : ((int) rootLayout.getResources().getDimension(R.dimen.connection_bar_height_minimized));
                            toggleBackgroundColor = (dataExpanded) ? (ColorUtils.applyAlpha(0xFF000000, 0.6f)) : (0);
                        }
                }
                // Also runs for field id 4 changes (0x8); a null data object hides the arrow.
                if ((dirtyFlags & 0x19L) != 0) {
                        boolean dataExpandable = false;
                        if (data != null) {
                            dataExpandable = data.getExpandable();
                        }

                        if(dataExpandable) {
                                dirtyFlags |= 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x20000L;
                        }
                        arrowVisibility = (dataExpandable) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
                // Also runs for field id 21 changes (0x4); with null data the text is set to null.
                if ((dirtyFlags & 0x15L) != 0) {
                        if (data != null) {
                            dataText = data.getText();
                        }
                }
        }

        int colorPalettePrimaryColor = 0;
        int collapsedCardColor = 0;
        // Exactly one of 0x20 (collapsed) or 0x40 (expanded) is set whenever the 0x13 block ran,
        // so the primary colour is read in that case; the 0.9f alpha variant is computed only when
        // collapsed.
        if ((dirtyFlags & 0x60L) != 0) {
                if (palette != null) {
                    colorPalettePrimaryColor = palette.getPrimaryColor();
                }
                if ((dirtyFlags & 0x20L) != 0) {
                    collapsedCardColor = ColorUtils.applyAlpha(colorPalettePrimaryColor, 0.9f);
                }
        }
        // Example: with palette primary P, expanded gives P and collapsed gives applyAlpha(P,
        // 0.9f); a null palette leaves P at 0. With no 0x13 bit set, dataExpanded was never read,
        // and the result goes unused because the card update is skipped.
        int cardBackgroundColor = ((dirtyFlags & 0x13L) != 0) ? ((dataExpanded) ? colorPalettePrimaryColor : collapsedCardColor) : 0;

        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.expandToggle, androidx.databinding.adapters.Converters.convertColorToDrawable(toggleBackgroundColor));
            // The androidx adapter sets the listener and makes the toggle clickable only while
            // expanded; a collapsed bar relies on the arrow (source 2) to toggle.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.expandToggle, mExpandListener, dataExpanded);
            this.givingButton.setVisibility(givingVisibility);
            this.websiteButton.setVisibility(websiteVisibility);
            this.contentContainer.setVisibility(contentVisibility);
            ViewBindingAdapter.setLayoutHeight(this.rootLayout, barHeight);
            // View.setRotation exists only from API 11.
            if(getBuildSdkInt()>=11) {
                        this.expandArrow.setRotation(arrowRotation);
            }
        }
        // Palette colours are applied on a palette change or a full refresh; with a null palette
        // every colour and tint is 0.
        if ((dirtyFlags & 0x12L) != 0) {
            this.mediaDownloadsButton.setTextColor(colorPalettePrimaryAccentColor);
            ViewBindingAdapter.setBackgroundTint(this.mediaDownloadsButton, colorPaletteBlockColor);
            ViewBindingAdapter.setImageTint(this.expandArrow, colorPalettePrimaryAccentColor);
            this.givingButton.setTextColor(colorPalettePrimaryAccentColor);
            ViewBindingAdapter.setBackgroundTint(this.givingButton, colorPaletteBlockColor);
            this.statusPageButton.setTextColor(colorPalettePrimaryAccentColor);
            ViewBindingAdapter.setBackgroundTint(this.statusPageButton, colorPaletteBlockColor);
            this.websiteButton.setTextColor(colorPalettePrimaryAccentColor);
            ViewBindingAdapter.setBackgroundTint(this.websiteButton, colorPaletteBlockColor);
            this.messageText.setTextColor(colorPalettePrimaryAccentColor);
        }
        // The fixed listeners are attached only on a full refresh. The expand toggle is instead
        // rebound on each data change, because its clickable flag follows the expanded state.
        if ((dirtyFlags & 0x10L) != 0) {
            this.mediaDownloadsButton.setOnClickListener(mMediaDownloadsListener);
            this.expandArrow.setOnClickListener(mToggleListener);
            this.givingButton.setOnClickListener(mGivingListener);
            this.statusPageButton.setOnClickListener(mStatusPageListener);
            this.websiteButton.setOnClickListener(mWebsiteListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.expandArrow.setVisibility(arrowVisibility);
        }
        // Runs on a data change, a palette change or a full refresh, since the card colour
        // combines the expanded state with the palette.
        if ((dirtyFlags & 0x13L) != 0) {
            this.cardView.setCardBackgroundColor(cardBackgroundColor);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, dataText);
        }
    }

    @Override
    public final void onItemClicked(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 6: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.dispatchStatusPage();
                }
                break;
            }
            case 2: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.toggleExpandedState();
                }
                break;
            }
            case 5: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.dispatchWebsite();
                }
                break;
            }
            case 1: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.toggleExpandedState();
                }
                break;
            }
            case 4: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.dispatchMediaDownloads();
                }
                break;
            }
            case 3: {
                ConnectionBarData connectionData = this.connectionData;
                boolean connectionDataNotNull = (connectionData) != (null);
                if (connectionDataNotNull) {
                    connectionData.dispatchGiving();
                }
                break;
            }
        }
    }
}
