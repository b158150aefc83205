package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ViewUtil;

import java.util.List;

/**
 * Renders a row in the "Other Fields" list view. The row has a key/value/indicator layout.
 */
public class OtherFieldsAdapter extends ArrayAdapter<Field>
	{
	
	/** The Constant TAG. */
	private static final String TAG = "OtherFieldsAdapter";

	/** The Constant LAYOUT. */
	private static final int LAYOUT = R.layout.otherfields_row;

	/** The Constant ROW_SEPARATOR. */
	private static final int ROW_SEPARATOR = R.id.row_separator;

	/** The Constant DIRECTIONS_FIELD_TEXT_COLOR. */
	private static final int DIRECTIONS_FIELD_TEXT_COLOR = R.color.directions_field_text;

	/** The Constant DIRECTIONS_FIELD_TEXT. */
	private static final int DIRECTIONS_FIELD_TEXT = R.string.directions_field_text;

	/** The number of items. */
	private int numberOfItems = 0;

	/**
	 * Instantiates a new other fields adapter.
	 * 
	 * @param context
	 *            The context.
	 * @param otherFields
	 *            The other fields.
	 */
	public OtherFieldsAdapter(Context context, List<Field> otherFields)
		{
		// numberOfItems is captured once here, so later changes to the list do not move the
		// last-row boundary.
		super(context, LAYOUT, otherFields);

		numberOfItems = otherFields.size();
		}

	/**
	 * Gets the view.
	 * 
	 * @param i
	 *            The row index.
	 * @param reuse
	 *            The reusable view.
	 * @param parent
	 *            The parent view.
	 * @return The fully formed view.
	 */
	@Override
	public View getView(int i, View reuse, ViewGroup parent)
		{
		final Field field = getItem(i);

		final View view = inflateNewViewIfNecessary(reuse);
		setupFieldRow(view, field);
		// The separator is set after the field content, and only the last row is left without one.
		setRowSeparator(view, i);

		return view;
		}

	/**
	 * Sets the row separator.
	 * 
	 * @param view
	 *            The view.
	 * @param row
	 *            The row index.
	 */
	private void setRowSeparator(View view, int row)
		{
		// Every row but the last shows a separator. For example, with 3 items, rows 0 and 1 get
		// one and row 2 does not.
		if (row < numberOfItems - 1)
			{
			View separatorView = view.findViewById(ROW_SEPARATOR);
			separatorView.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * Inflate new view if necessary.
	 * 
	 * @param reuse
	 *            The reusable view.
	 * @return The view - guaranteed to not be null.
	 */
	private View inflateNewViewIfNecessary(View reuse)
		{
		if (reuse == null)
			{
			return ViewUtil.inflate(LAYOUT, null, getContext());
			}
		else
			{
			return reuse;
			}
		}

	/**
	 * Setup field row.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupFieldRow(final View view, final Field field)
		{
		// The specific field types are tested first and plain Field last, because every other type
		// here is also a Field and would otherwise fall into the generic branch.
		if (field instanceof TelephoneField)
			{
			setupRow(view, (TelephoneField) field);
			}
		else if (field instanceof EmailField)
			{
			setupRow(view, (EmailField) field);
			}
		else if (field instanceof DirectionsField)
			{
			setupRow(view, (DirectionsField) field);
			}
		else if (field instanceof HandlerField)
			{
			setupRow(view, (HandlerField) field);
			}
		else
			{
			setupRow(view, field);
			}
		}

	/**
	 * Hide disclosure indicator.
	 * 
	 * @param view
	 *            The view.
	 */
	private void hideDisclosureIndicator(View view)
		{
		final ImageView disclosureIndicator = (ImageView) view.findViewById(R.id.row_indicator);
		disclosureIndicator.setVisibility(View.GONE);
		}

	/**
	 * Sets the value and "centers" the text by making the key field gone.
	 * 
	 * @param view
	 *            The view.
	 * @param value
	 *            The value.
	 */
	private void setValueOnly(View view, String value)
		{
		final TextView key = (TextView) view.findViewById(R.id.row_key);
		final TextView val = (TextView) view.findViewById(R.id.row_value);

		// Hiding the key lets the value take the whole row. setKeyValue makes the key visible
		// again when the view is reused.
		key.setVisibility(View.GONE);
		val.setText(value);

		hideDisclosureIndicator(view);
		}

	/**
	 * Sets the key/value pair.
	 * 
	 * @param view
	 *            The view.
	 * @param key
	 *            The key.
	 * @param value
	 *            The value.
	 */
	private void setKeyValue(View view, String key, String value)
		{
		final TextView k = (TextView) view.findViewById(R.id.row_key);
		final TextView v = (TextView) view.findViewById(R.id.row_value);

		k.setVisibility(View.VISIBLE);
		k.setText(key.toLowerCase());
		v.setText(value);
		}

	/**
	 * Sets the up row.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupRow(View view, final TelephoneField field)
		{
		Log.d(TAG, "Telephone Field: " + field.toString());

		setKeyValue(view, field.name, field.number);
		view.setOnClickListener(getTelephoneClickListener(field));
		}

	/**
	 * Sets the up row.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupRow(View view, final EmailField field)
		{
		Log.d(TAG, "Email Field: " + field.toString());

		setKeyValue(view, field.name, field.address);
		view.setOnClickListener(getEmailClickListener(field));
		}

	/**
	 * Sets the up row.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupRow(View view, final DirectionsField field)
		{
		Log.d(TAG, "Directions Field: " + field.toString());

		// Directions rows ignore the field's own text and always show the fixed directions label,
		// centered and in the directions color.
		setValueOnly(view, getContext().getString(DIRECTIONS_FIELD_TEXT));
		int textColor = getContext().getResources().getColor(DIRECTIONS_FIELD_TEXT_COLOR);

		TextView value = (TextView) view.findViewById(R.id.row_value);
		value.setGravity(Gravity.CENTER);
		value.setTextColor(textColor);

		view.setOnClickListener(getDirectionsClickListener(field));
		}

	/**
	 * Sets the up row.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupRow(View view, final HandlerField field)
		{
		Log.d(TAG, "Handler Field: " + field.toString());

		setKeyValue(view, field.name, field.value);
		view.setOnClickListener(getHandlerClickListener(field));
		}

	/**
	 * Setup the row for the generic field type.
	 * 
	 * @param view
	 *            The view.
	 * @param field
	 *            The field.
	 */
	private void setupRow(View view, final Field field)
		{
		Log.d(TAG, "Field: " + field.toString());

		// Generic fields have no action, so any listener left from a recycled row is cleared.
		view.setOnClickListener(null);

		// A null or empty name produces a value-only row. Otherwise the row shows both key and
		// value, with no disclosure indicator.
		if (field.name == null || field.name.equals(""))
			{
			setValueOnly(view, field.value);
			}
		else
			{
			setKeyValue(view, field.name, field.value);
			hideDisclosureIndicator(view);
			}
		}

	/**
	 * Gets the handler click listener.
	 * 
	 * @param field
	 *            The field.
	 * @return The click listener.
	 */
	private OnClickListener getHandlerClickListener(final HandlerField field)
		{
		final OtherFieldsAdapter adapter = this;
		return new OnClickListener()
			{
				public void onClick(View v)
					{
					NavigationItem item = field.getNavigationItem();
					// A handler field without a navigation item does nothing when clicked.
					if (item != null)
						{
						NavigationHandler.loadHandler(TAG, item.getNavigationHandler(), adapter.getContext());
						}
					}
			};
		}

	/**
	 * Gets the telephone click listener.
	 * 
	 * @param field
	 *            The field.
	 * @return The click listener.
	 */
	private OnClickListener getTelephoneClickListener(final TelephoneField field)
		{
		final OtherFieldsAdapter adapter = this;
		return new OnClickListener()
			{
				public void onClick(View v)
					{
					AppUtil.callPhoneNumber(adapter.getContext(), field.number);
					}
			};
		}

	/**
	 * Gets the email click listener.
	 * 
	 * @param field
	 *            The field.
	 * @return The click listener.
	 */
	private OnClickListener getEmailClickListener(final EmailField field)
		{
		final OtherFieldsAdapter adapter = this;
		return new OnClickListener()
			{
				public void onClick(View v)
					{
					Intent intent = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of addresses, even when there is only one.
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { field.address });
					intent.putExtra(Intent.EXTRA_SUBJECT, field.subject);
					intent.putExtra(Intent.EXTRA_TEXT, field.body);
					intent.setType("plain/text");

					String title = adapter.getContext().getString(R.string.email_chooser);
					adapter.getContext().startActivity(Intent.createChooser(intent, title));
					}
			};
		}

	/**
	 * Gets the directions click listener.
	 * 
	 * @param field
	 *            The field.
	 * @return The click listener.
	 */
	private OnClickListener getDirectionsClickListener(final DirectionsField field)
		{
		final OtherFieldsAdapter adapter = this;
		return new View.OnClickListener()
			{
				public void onClick(View v)
					{
					// The field supplies the URI, and whichever app handles ACTION_VIEW for it
					// opens the directions.
					Intent intent = new Intent(Intent.ACTION_VIEW, field.getUri());
					Context context = adapter.getContext();
					context.startActivity(intent);
					}
			};
		}
	}
