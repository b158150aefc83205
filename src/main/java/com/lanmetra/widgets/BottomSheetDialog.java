/*
 * Shows a dialog holding a tappable list of SheetItem rows and reports each tap to an optional
 * listener. The constructor sets the bottom_sheet layout, finds its list view, attaches a lazily
 * created adapter and registers this dialog as the click handler. addItem links each item back to
 * this sheet, so an item's setters can call refresh and redraw the rows. On a tap the listener can
 * return true to keep the sheet open; in every other case the sheet dismisses itself.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;

public class BottomSheetDialog extends AppBottomSheetDialog implements AdapterView.OnItemClickListener {
    /**
     * Kept so the adapter can be created later with the same context.
     */
    private Context context;
    /**
     * Created on first use by getOrCreateAdapter; every method reads it through that call, so it
     * is never null where it is used.
     */
    private ItemAdapter adapter;
    /**
     * While null, every tap simply dismisses the sheet.
     */
    private OnSheetItemSelectedListener listener = null;

    public interface OnSheetItemSelectedListener {
        /**
         * Return true to keep the sheet open after the tap; false lets onItemClick dismiss it.
         */
        boolean onSheetItemSelected(BottomSheetDialog sheet, SheetItem item);
    }

    private class ItemAdapter extends ArrayAdapter<SheetItem> {

        public ItemAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout rather than using
            // ArrayAdapter's default one.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) {
                return null;
            }

            if (convertView == null) {
                // Recycled rows are reused as they are; new ones are inflated with no parent.
                convertView = ViewUtils.inflate(R.layout.popuplist_item, null, getContext());
            }

            SheetItem item = getItem(position);

            CheckBox icon = (CheckBox) convertView.findViewById(R.id.icon);
            icon.setChecked(item.isChecked());

            // An icon resource of 0 or less hides the checkbox, though its checked state was still
            // set above.
            if (item.iconRes > 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setButtonDrawable(item.getIconRes());
                // The tint is read from the current application instance on every bind, so a
                // changed tint shows up on the next redraw.
                ViewUtils.setButtonTint(icon, ColorUtils.createTintList(ApplicationInstance.getCurrentInstance().getTintColor()));
            }
            else {
                icon.setVisibility(View.GONE);
            }

            TextView label = (TextView) convertView.findViewById(R.id.label);
            label.setText(item.getLabelRes());
            // The label's selected state follows the checked flag, so the row layout can style the
            // chosen entry.
            label.setSelected(item.isChecked());

            convertView.setEnabled(item.isEnabled());

            return convertView;
        }
    }

    public BottomSheetDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.bottom_sheet);

        // If the layout has no view with this id, items can still be added but nothing is shown
        // and no tap ever reaches onItemClick.
        ListView listView = (ListView) findViewById(android.R.id.list);

        if (listView != null) {
            listView.setAdapter(getOrCreateAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    private ItemAdapter getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new ItemAdapter(context);
        }
        return adapter;
    }

    public void addItem(SheetItem item) {
        // This back-link is what lets SheetItem setters call refresh on this sheet.
        item.sheet = this;
        getOrCreateAdapter().add(item);
    }

    public void clearItems() {
        getOrCreateAdapter().clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position outside the adapter skips the listener and falls straight through to dismiss.
        if (position >= 0 && position < getOrCreateAdapter().getCount()) {

            // For example, a listener that returns true for the item at position 2 leaves the
            // sheet open; returning false, or having no listener, reaches dismiss.
            if (listener != null && listener.onSheetItemSelected(this, getItem(position))) {
                return;
            }
        }
        dismiss();
    }

    public int getItemCount() {
        return getOrCreateAdapter().getCount();
    }

    public SheetItem getItem(int position) {
        // Returns null when the position is at or beyond the item count.
        if (getOrCreateAdapter().getCount() > position) {
            return getOrCreateAdapter().getItem(position);
        }
        return null;
    }

    public void refresh() {
        // Redraws the rows from the current item fields, as item setters need after a change.
        getOrCreateAdapter().notifyDataSetChanged();
    }

    public void setOnSheetItemSelectedListener(OnSheetItemSelectedListener listener) {
        this.listener = listener;
    }
}
