/*
 * Shows one Location passed in through an Intent extra: its name as the title, then one single-row
 * table per field. The address table comes first, followed by the location's other fields in list
 * order. getIntentForLocation writes the extra under the key that setLocationFromIntent reads
 * back, and each display step skips its work when no location arrived.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.dataObjects.Field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailActivity extends StatefulActivity
{
    private static final String TAG = "LocationDetailActivity";

    private static final int LAYOUT = R.layout.location_detail;
    private static final int TITLE = R.id.location_detail_title;
    private static final int TABLES_CONTAINER = R.id.location_detail_tables_container;
    private static final int TABLE_LAYOUT = R.layout.location_detail_table;
        
    private Location location = null;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT);
        
        // The location must be read first because every later step reads it; the order of the show
        // calls sets the order of the tables on screen.
        setLocationFromIntent();
        setTitleText();
        showAddressIfAvailable();
        showOtherFields();
        showContent();
    }
    
    /**
     * A null location yields an intent without the extra, so the detail screen opens with no title
     * text and no tables.
     */
    public static Intent getIntentForLocation(Context context, Location location)
    {
        Intent i = new Intent(context, LocationDetailActivity.class);
        if (location != null)
        {
            Bundle b = new Bundle();
            b.putSerializable("location", location);
            i.putExtras(b);
        }
        return i;
    }
    
    private void setLocationFromIntent()
    {
        Intent intent = getIntent();
        if (intent.hasExtra("location"))
        {
            this.location = (Location)intent.getSerializableExtra("location");
        }
    }
    
    private void setTitleText()
    {
        if (location != null)
        {
            TextView title = (TextView) findViewById(TITLE);
            title.setText(location.name);
        }
    }
    
    private void showAddressIfAvailable()
    {
        // Tests the single-line form for emptiness but shows the multi-line form, so the address
        // table appears only when the joined, trimmed address has some text.
        if (location != null && !location.getCompleteAddress().equals(""))
        {
            String address = location.getDisplayAddress();
            Field addressField = getKeyValuePairAsField("address", address);
            addFieldTableToContainer(addressField);
        }
    }
    
    /**
     * Each field gets its own inflated table holding one row. The row comes from an
     * OtherFieldsAdapter over a one-element list, asked for position 0, and the table is appended
     * to the container below the earlier ones.
     */
    private void addFieldTableToContainer(Field field)
    {
        List<Field> fields = getFieldAsList(field);
        ViewGroup tableContainer = (ViewGroup) findViewById(TABLES_CONTAINER);
        LinearLayout.LayoutParams layoutParams = getTableLayoutParams();
        LinearLayout table = (LinearLayout) ViewUtil.inflate(TABLE_LAYOUT, null, this);
        table.setLayoutParams(layoutParams);
        OtherFieldsAdapter adapter = new OtherFieldsAdapter(this, fields);
        View row = adapter.getView(0, null, table);
        table.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tableContainer.addView(table);
    }
    
    private LinearLayout.LayoutParams getTableLayoutParams()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin of 20 pixels separates consecutive tables.
        params.setMargins(0, 20, 0, 0);
        
        return params;
    }
    
    private void showOtherFields()
    {
        if (location != null)
        {
            for(Field field : location.getOtherFields())
            {
                addFieldTableToContainer(field);
            }
        }
    }
    
    private Field getKeyValuePairAsField(String key, String value)
    {
        Field row = new Field();
        row.name = key;
        row.value = value;
        return row;
    }
    
    private List<Field> getFieldAsList(Field field)
    {
        List<Field> list = new ArrayList<Field>();
        list.add(field);
        return list;
    }
    
}
