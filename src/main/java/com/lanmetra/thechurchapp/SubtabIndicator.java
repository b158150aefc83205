package com.lanmetra.thechurchapp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

/**
 * Defines the view for tabs under the header (i.e. subtabs).
 */
public class SubtabIndicator extends LinearLayout {
	private TextView labelView;
	
	private int position;
	
	// Placement of a tab within its group of subtabs
    private static final int FIRST = -1;
    private static final int MIDDLE = 0;
    private static final int LAST = 1;
    
    public SubtabIndicator(Context context, String label, int position, int numberOfTabs) {
    	super(context);
    	
    	View layout = ViewUtil.inflate(R.layout.subtabs_indicator, this, context);
    	// This must run before the switch, because the switch reads the field this.position and
    	// not the constructor argument.
    	setSegmentType(position, numberOfTabs);

    	// set the visibility of the tab divider images based on what position the current tab is in
        switch (this.position) {
	        case FIRST:
	        	layout.findViewById(R.id.segment_right).setVisibility(View.GONE);
	        	layout.findViewById(R.id.segment_divider).setVisibility(View.GONE);
	        	break;
	        	
	        case MIDDLE:
	        	layout.findViewById(R.id.segment_left).setVisibility(View.GONE);
	        	layout.findViewById(R.id.segment_right).setVisibility(View.GONE);
	        	break;
	        	
	        case LAST:
	        	layout.findViewById(R.id.segment_left).setVisibility(View.GONE);
	        	break;
        }
        
        this.labelView = (TextView)layout.findViewById(R.id.tab_label);
        this.labelView.setText(label);
    
        this.invalidate();
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        
        // when a tab is selected and not selected, change the text shadow and display
        if (this.isSelected()) {
        	// A selected tab gets a translucent dark shadow one pixel above the text. An
        	// unselected tab gets a light shadow one pixel below it.
        	this.labelView.setShadowLayer(0.1f, 0, -1, Color.parseColor("#99000000"));
        } else {
            this.labelView.setShadowLayer(0.1f, 0, 1, Color.parseColor("#CCFFFFFF"));
        }
    }
    
    /**
     * Determine where the current tab is arranged within a subgroup of tabs
     * @param position index of the tab
     * @param max number of tabs in the group
     */
    private void setSegmentType(int position, int max) {
    	// Index 0 is checked first, so a lone tab (max 1) is FIRST, not LAST. With max 3, the
    	// indexes map to FIRST, MIDDLE, LAST.
    	if(position == 0) this.position = FIRST;
    	else if (position + 1 == max) this.position = LAST;
    	else this.position = MIDDLE;
    }
}
