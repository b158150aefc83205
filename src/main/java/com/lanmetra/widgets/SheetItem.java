/*
 * Holds one BottomSheetDialog row: label and icon resource ids, an item id, and checked and
 * enabled flags. The owning sheet is set by BottomSheetDialog.addItem. The checked, icon and label
 * setters store a new value and, only when it differs, ask that sheet to redraw.
 */
package com.lanmetra.widgets;

public class SheetItem {
    int labelRes;
    /**
     * An icon resource of 0 or less makes the row hide its icon.
     */
    int iconRes;
    int itemId;
    boolean checked = false;
    boolean enabled = true;

    /**
     * Null until the item is added to a sheet; before that, setters only store the value.
     */
    BottomSheetDialog sheet;

    public SheetItem() {
    }

    /**
     * Items built here start unchecked and enabled.
     */
    public SheetItem(int itemId, int labelRes, int iconRes) {
        this.itemId = itemId;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public SheetItem(int itemId, int labelRes, int iconRes, boolean checked) {
        this.itemId = itemId;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.checked = checked;
    }

    private void notifyChanged() {
        if (sheet != null) {
            sheet.refresh();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getItemId() { return itemId; }

    public int getLabelRes() {
        return labelRes;
    }

    public void setChecked(boolean checked) {
        // The equality check skips the redraw when the value does not change.
        if (this.checked != checked) {
            this.checked = checked;
            notifyChanged();
        }
    }

    public void setIconRes(int iconRes) {
        if (this.iconRes != iconRes) {
            this.iconRes = iconRes;
            notifyChanged();
        }
    }

    public void setLabelRes(int labelRes) {
        if (this.labelRes != labelRes) {
            this.labelRes = labelRes;
            notifyChanged();
        }
    }
}
