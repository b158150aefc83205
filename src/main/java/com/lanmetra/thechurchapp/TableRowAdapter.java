/*
 * Array adapter that binds each TableRow into an inflated row layout, reusing recycled views. For
 * each position it first applies grouped styling from the row's index in the list: an overlay
 * matching first, middle, last or only, plus top or bottom padding. It then shows any section
 * title mapped to that position. Finally it fills a right-hand slot with at most one of position,
 * thumbnail or date, and shows the indicator only if one of them appeared. Style and section
 * titles are supplied after construction through setStyle and setSectionsMap.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class TableRowAdapter extends ArrayAdapter<TableRow> { 
    
    private int rowView;  
    private List<TableRow> items;
    /**
     * Null until setStyle is called, so rows render ungrouped by default.
     */
    private TableStyle style;
    /**
     * Maps adapter positions to section header text; null until setSectionsMap is called.
     */
    private Map<Integer, String> sectionTitles;
    private Context context;
    
    public TableRowAdapter(Context context, int rowViewResourceId, List<TableRow> rows) {
        super(context, rowViewResourceId, rows);
        this.rowView = rowViewResourceId;
        this.context = context;
        this.items = rows;
    }
    
    /**
     * Binds one row into a possibly recycled view. blankIndicator tracks whether the right-hand
     * slot is still empty, so position beats thumbnail and thumbnail beats date.
     */
    private void setupReusableView(int position, View reusableView, TableRow row) {
        RelativeLayout container = (RelativeLayout) reusableView.findViewById(R.id.row_container);
        TextView sectionTitle = (TextView) reusableView.findViewById(R.id.section_title);
        TextView titleView = (TextView) reusableView.findViewById(R.id.row_name);
        TextView altView = (TextView) reusableView.findViewById(R.id.row_alt);
        TextView positionView = (TextView) reusableView.findViewById(R.id.row_position);
        TextView monthView = (TextView) reusableView.findViewById(R.id.row_month);
        TextView dayView = (TextView) reusableView.findViewById(R.id.row_dayOfMonth);
        ImageView thumbView = (ImageView) reusableView.findViewById(R.id.row_thumbnail);
        ImageView thumbViewBorder = (ImageView) reusableView.findViewById(R.id.row_thumbnail_border);
        View indicator = reusableView.findViewById(R.id.row_indicator);
        
        ImageView topPadding = (ImageView) reusableView.findViewById(R.id.row_padding_top);
        ImageView bottomPadding = (ImageView) reusableView.findViewById(R.id.row_padding_bottom);
        ImageView overlay = (ImageView) reusableView.findViewById(R.id.row_overlay);
        // if grouped add an overlay matching the row's place in the group
        if(isGroupedStyle()) {
            // The single-row case is tested first because index 0 of a one-item list is both first
            // and last.
            if(isOnlyRow()) {
                overlay.setImageResource(R.drawable.overlay_row);
            } else if(isFirstRow(position)) {
                overlay.setImageResource(R.drawable.overlay_row_top);
            } else if(isLastRow(position)) {
                overlay.setImageResource(R.drawable.overlay_row_bottom);
            } else {
                overlay.setImageResource(R.drawable.overlay_row_middle);
            }
        }
        
        // Padding appears above the first row and below the last row, and only in grouped style.
        ViewUtil.showConditionally(topPadding, (isGroupedStyle() && isFirstRow(position)));
        ViewUtil.showConditionally(bottomPadding, (isGroupedStyle() && isLastRow(position)));
                
        // if a section title is specified for this row
        // show it and hide the top padding
        Integer pos = position;
        // A section title mapped to this position replaces the top padding.
        if(sectionTitles != null && sectionTitles.containsKey(pos)) {
            topPadding.setVisibility(View.GONE);
            sectionTitle.setText(sectionTitles.get(pos));
        }
        
        // row name
        titleView.setText(row.getName());                
        
        // row alternative title
        boolean blankIndicator = true;
        // With an alternative line, the title loses its padding. When the title stands alone, it
        // is padded 12sp above and 10sp below.
        if(!LangUtil.isEmpty(row.getAlternative())) {
            altView.setVisibility(View.VISIBLE);
            altView.setText(row.getAlternative());
            titleView.setPadding(0, 0, 0, 0);
        } else {
            altView.setVisibility(View.GONE);
            titleView.setPadding(0, ViewUtil.pixelsFromSP(12.0), 0, ViewUtil.pixelsFromSP(10.0));
        }
        
        // row position
        if(!LangUtil.isEmpty(row.getPosition())) {
            positionView.setText(row.getPosition());
            positionView.setVisibility(View.VISIBLE);
            blankIndicator = false;
        } else {
            positionView.setVisibility(View.GONE);
        }
        
        // thumbnail
        if(row.getThumbnailUrl() != null && blankIndicator) {
            thumbView.setVisibility(View.VISIBLE);
            thumbViewBorder.setVisibility(View.VISIBLE);
            // The loader drawable is set first so a recycled view does not keep the previous row's
            // thumbnail while the new one loads.
            thumbView.setImageResource(R.drawable.detail_loader);
            getImageLoader().load(thumbView, row.getThumbnailUrl().toString(), true);
            blankIndicator = false;
        } else {
            thumbView.setVisibility(View.GONE);
            thumbViewBorder.setVisibility(View.GONE);
        }
        // date
        if(row.getDate() != null && blankIndicator) {
            monthView.setVisibility(View.VISIBLE);
            dayView.setVisibility(View.VISIBLE);
            // MMM gives the abbreviated month name in the default locale, which is then
            // uppercased; the day comes from Date.getDate, the day of the month. For example, 7
            // March shows MAR over 7 in an English locale.
            SimpleDateFormat format = new SimpleDateFormat("MMM");
            String mString = format.format(row.getDate());
            monthView.setText(mString.toUpperCase());
            dayView.setText(String.valueOf(row.getDate().getDate()));
            blankIndicator = false;
        } else {
            monthView.setVisibility(View.GONE);
            dayView.setVisibility(View.GONE);
        }
        
        // row indicator
        if (blankIndicator) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public View getView(int position, View reusableView, ViewGroup parent) {
        // Inflates a new view only when the list offers no recycled one.
        if (reusableView == null) {
            reusableView = ViewUtil.inflate(rowView, null, getContext());
        }
        
        try {
            TableRow row = items.get(position);
            // A null item is bound as a fresh TableRow, which shows an empty title and nothing in
            // the right-hand slot.
            if (row == null) {
                row = new TableRow();
            }
            setupReusableView(position, reusableView, row);
        } catch (Resources.NotFoundException e) {
            Log.e("TableRowAdapter", e.toString());
        }
        return reusableView;
    }
    
    public boolean isFirstRow(int row) {
        return row == 0;
    }
    
    public boolean isLastRow(int row) {
        // First and last are measured against the whole list, so grouped styling treats all rows
        // as one group regardless of section titles.
        return row == (items.size() - 1);
    }
    
    public boolean isOnlyRow() {
        return items.size() == 1;
    }
    
    public boolean isGroupedStyle() {
        return style == TableStyle.TABLE_STYLE_GROUPED;
    }
    
    private ImageLoader getImageLoader() {
        // Requires the application object to be a TheChurchApp; otherwise the cast throws a
        // ClassCastException.
        return ((TheChurchApp) context.getApplicationContext()).getImageLoader();
    }
    
    public void setSectionsMap(Map<Integer, String> sectionMap) {
        this.sectionTitles = sectionMap;
    }
    
    public void setStyle(int value) {
        // Unknown codes become the plain style through TableStyle.fromInt.
        this.style = TableStyle.fromInt(value);
    }
}
