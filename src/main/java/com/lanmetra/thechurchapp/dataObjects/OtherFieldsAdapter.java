package com.lanmetra.thechurchapp.dataObjects;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;

import java.util.List;

/**
 * A custom adapter for displaying the fields returned from the OtherFieldsParser.
 * The adapter handles three basic types of fields:
 *      1. Fields with names
 *      2. Fields with no name
 *      3. Fields that launch an action on click
 */
public class OtherFieldsAdapter extends ArrayAdapter<Field> {

    //region Constants

    private static final String TAG = "OtherFieldsAdapter";

    /**
     * Every row is inflated from this layout, and it must contain row_key, row_value,
     * row_indicator and row_separator.
     */
    private static final int LAYOUT = R.layout.otherfields_row;
    private static final int ROW_SEPARATOR = R.id.row_separator;

    private static final int DIRECTIONS_FIELD_TEXT = R.string.directions_field_text;

    //endregion

    //region Variables

    private int numberOfItems = 0;

    //endregion

    //region Constructor

    public OtherFieldsAdapter(Context context, List<Field> fields) {
        super(context, LAYOUT, fields);

        // The size is counted once here, and the last-row check compares against this count rather
        // than the adapter's current count.
        this.numberOfItems = fields.size();
    }

    //endregion

    //region Fields

    private void setupRow(View row, Field field) {
        Log.d(TAG, "Field: " + field.toString());

        // A null name and an empty name are treated the same and show the value alone.
        if (field.name == null || field.name.equals("")) {
            // Field does not have a name, only display the
            // field value.
            setValueOnly(row, field.value);
        } else {
            // Field has a name, display key:value pair.
            setKeyValue(row, field.name, field.value);
            // Plain fields are not clickable, so a keyed row shows no indicator. Value-only rows
            // hide it in setValueOnly.
            hideDisclosureIndicator(row);
        }

        // Rows are recycled, so this clears any listener left from a clickable field shown earlier
        // in this view.
        row.setOnClickListener(null);
    }

    //endregion

    //region Email Field

    private void setupRow(View row, EmailField field) {
        Log.d(TAG, "Email Field: " + field.toString());

        String name = field.name;
        String value = field.address;
        setKeyValue(row, name, value);

        // Set on click listener to launch email app
        // with address pre-filled.
        row.setOnClickListener(getEmailClickListener(field));
    }

    private View.OnClickListener getEmailClickListener(final EmailField field) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
                // one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { field.address });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, field.subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, field.body);
                emailIntent.setType("plain/text");

                String title = getContext().getString(R.string.email_chooser);
                // The chooser asks the user to pick a mail app on each click.
                getContext().startActivity(Intent.createChooser(emailIntent, title));
            }
        };
    }

    //endregion

    //region Telephone Field

    private void setupRow(View row, TelephoneField field) {
        Log.d(TAG, "Telephone Field: " + field.toString());

        String name = field.name;
        String value = field.number;
        setKeyValue(row, name, value);

        row.setOnClickListener(getTelephoneClickListener(field));
    }

    private View.OnClickListener getTelephoneClickListener(final TelephoneField field) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dial telephone number via external app
                // when clicked.
                AppUtil.dialPhone(getContext(), field.number);
            }
        };
    }

    //endregion

    //region Directions Field

    private void setupRow(View row, DirectionsField field) {
        Log.d(TAG, "Directions Field: " + field.toString());

        // The row shows a fixed label from resources rather than any text from the field.
        String value = getContext().getString(DIRECTIONS_FIELD_TEXT);
        setValueOnly(row, value);

        // Format the TextView view to display the directions field link
        // in the theme's secondary accent color and centered within the cell.
        String secondaryAccent = ApplicationInstance.getThemePalette().secondaryAccent;
        int color = ColorUtils.parseColor(secondaryAccent);

        // This runs after setValueOnly, so the gravity and color set here are the last applied to
        // the value view.
        TextView textView = (TextView) row.findViewById(R.id.row_value);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);

        row.setOnClickListener(getDirectionsClickListener(field));
    }

    private View.OnClickListener getDirectionsClickListener(final DirectionsField field) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent directionsIntent = new Intent(Intent.ACTION_VIEW, field.getUri());
                getContext().startActivity(directionsIntent);
            }
        };
    }

    //endregion

    //region Handler Field

    private void setupRow(View row, HandlerField field) {
        // Display the field name along side the value if
        // the field name exists.
        if (field.name == null || field.name.equals("")) {
            setValueOnly(row, field.value);
        } else {
            setKeyValue(row, field.name, field.value);
        }

        row.setOnClickListener(getHandlerClickListener(field));
    }

    private View.OnClickListener getHandlerClickListener(final HandlerField field) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationItem navigationItem = field.getNavigationItem();
                // A handler field without a navigation item does nothing when clicked.
                if (navigationItem != null) {
                    NavigationHandler.loadHandler(
                            TAG,
                            navigationItem.getNavigationHandler(),
                            getContext());
                }
            }
        };
    }

    //endregion

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Field field = getItem(position);

        // A recycled row is reused as is. Only a null row is inflated.
        row = inflateViewIfViewIsNull(row);
        setupFieldRow(row, field);
        showSeparatorIfNotLastRow(row, position);

        return row;
    }

    //region Setup Fields

    private void setupFieldRow(View row, Field field) {
        // TelephoneField extends HandlerField, so it must be tested before the HandlerField branch
        // or it would get the handler click listener. Any other Field falls through to the plain
        // setup.
        if (field instanceof TelephoneField) {
            setupRow(row, (TelephoneField) field);
        } else if (field instanceof EmailField) {
            setupRow(row, (EmailField) field);
        } else if (field instanceof DirectionsField) {
            setupRow(row, (DirectionsField) field);
        } else if (field instanceof HandlerField) {
            setupRow(row, (HandlerField) field);
        } else {
            setupRow(row, field);
        }
    }

    private void setKeyValue(View row, String key, String value) {
        TextView keyTextView = (TextView) row.findViewById(R.id.row_key);
        TextView valueTextView = (TextView) row.findViewById(R.id.row_value);
        keyTextView.setVisibility(View.VISIBLE);
        // The key must not be null, and it is always shown in lowercase.
        keyTextView.setText(key.toLowerCase());
        valueTextView.setText(value);

        // Apply the theme color to the keys and values.
        ColorPalette palette = ApplicationInstance.getThemePalette();
        ViewUtils.applyAccent(keyTextView, palette.secondaryAccent);
        ViewUtils.applyAccent(valueTextView, palette.primaryAccent);
    }

    private void setValueOnly(View row, String value) {
        TextView keyTextView = (TextView) row.findViewById(R.id.row_key);
        TextView valueTextView = (TextView) row.findViewById(R.id.row_value);
        // GONE rather than INVISIBLE, so the value can take the space the key would have used.
        keyTextView.setVisibility(View.GONE);
        valueTextView.setText(value);
        // There is no key for this Field so don't
        // show the disclosure indicator.
        hideDisclosureIndicator(row);

        // Apply the theme color to the value.
        ColorPalette palette = ApplicationInstance.getThemePalette();
        ViewUtils.applyAccent(valueTextView, palette.primaryAccent);
    }

    //endregion

    private void showSeparatorIfNotLastRow(View row, int position) {
        // With 3 items, positions 0 and 1 show a separator and position 2 does not.
        if (position < numberOfItems - 1) {
            // Only show the row separator if this is not the last row.
            View rowSeparator = row.findViewById(ROW_SEPARATOR);
            rowSeparator.setVisibility(View.VISIBLE);
            // Apply the block accent color to the row separator with an
            // alpha of 80%;
            int blockStyle = ColorUtils.parseColor(ApplicationInstance.getThemePalette().blockAccent);
            // 0.8 makes the separator 80% opaque.
            blockStyle = ColorUtils.withAlpha(blockStyle, 0.8f);
            rowSeparator.setBackgroundColor(blockStyle);
        }
    }

    private void hideDisclosureIndicator(View row) {
        ImageView indicatorView = (ImageView) row.findViewById(R.id.row_indicator);
        indicatorView.setVisibility(View.GONE);
    }

    private View inflateViewIfViewIsNull(View row) {
        if (row == null) {
            // The row is inflated with a null parent, so no parent layout is passed to the
            // inflater.
            row = ViewUtils.inflate(R.layout.otherfields_row, null, getContext());
        }

        return row;
    }
}
