package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;

public class TableActivity extends StatefulListActivity implements StructureDelegate {
	private static final String TAG = "TableActivity";
	protected Table table;
	protected int layout;
	protected int rowLayout;
	protected int backgroundResource;
	
	@Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // This must run before setContentView, because it chooses the layout. Subclasses override
        // setLayout to change the layout, row layout and background.
        setLayout();
        setContentView(layout);
        getWindow().setBackgroundDrawableResource(backgroundResource);

        // This check must come before getData().toString(), so a missing URI fails with a clear
        // message.
        throwIfDataIsNull();
        String feedUrl = this.getIntent().getData().toString();
        Log.i(TAG, feedUrl);
        loadData(feedUrl);
    }

	
	@Override
	public void onResume() {
		super.onResume();
		
		// reload the data when the view state reports 2
		if(getViewState() == 2) {
			// onCreate already threw if the data was missing, so getData() is non-null here.
			String feedUrl = this.getIntent().getData().toString();
			Log.i(TAG, feedUrl);
			loadData(feedUrl);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// When this screen is hosted inside subtabs, the menu is left to the hosting activity.
		if(!isChildOfSubtabs()) {
			ApplicationStructure.populateMenu(menu);
		}

		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		
		ApplicationStructure.menuItemSelected(item, this);
        return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// This maps the list row back to an index in tableRows. For example, a subclass that shows
		// one featured row above the list would subtract one.
		position = getRowPositionOffset(position);
		
		TableRow row = table.tableRows.get(position);
		// A row's priorityHandler takes precedence over its handler when it is set.
		NavigationHandler.loadHandler(TAG, row.priorityHandler != null ? row.priorityHandler : row.handler, table.tableRows.get(position).getName(), this);
	};
	
	/**
	 * Override this and make changes to "table" to configure content before the row adapter is set up
	 */
	@Override
	protected void configureContentForDisplay() {
		// to be overridden
	}
	
	/**
	 * Returns the position in tableRows that corresponds to the given row of the List view inside the view
	 * @param position position in the list view
	 * @return position in tableRows
	 */
	protected int getRowPositionOffset(int position) {
		// must be overridden if any featured content is displayed in the view
		return position;
	}

	// StructureDelegate
	
	@Override
	public void StructureLoaded(String xml) {
		TableParser parser = new TableParser();

		// Parse and display failures both go to StructureLoadError, which shows an error message
		// instead of propagating the exception.
		try {
			table = parser.parse(xml);
			displayContent();
		} catch(Exception e) {
			StructureLoadError(e);
		}

	}
	
	@Override
	public void StructureLoadError(Exception e) {
		e.printStackTrace();
		Log.e(TAG, "Structure Load Error: " + e.toString());
		showError("There is a problem with this content.  Try accessing it again later.");
	}
	
	@Override
	public void onLowMemory() {
		getImageLoader().clearCache();
	}

	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// The pending image queue is cleared on every destroy. The cache is cleared only on low
    	// memory.
    	getImageLoader().clearQueue();
    	if(isFinishing()) {
    		TheChurchApp.applicationMightClose();
    	}
    }
    
    
    // private methods
    
    private void loadData(String feedUrl) {
    	Lanmetra api = Lanmetra.getInstance();
    	api.loadStructure(feedUrl, this);
    }
    
    private void displayContent() {
    	this.setTitle(table.headerTitle);

    	// configure the content prior to passing the data to a RowAdapter
    	configureContentForDisplay();
    	
    	setupTableRowAdapter();
    	
    	showContent();
    }
    
    /**
     * Display content based on type specified by getTableStyle()
     */
    protected void setupTableRowAdapter() {
    	TableRowAdapter adapter = new TableRowAdapter(this, rowLayout, table.tableRows);
    	adapter.setStyle(getTableStyle().toInt());
        setListAdapter(adapter);
    }
    
    /**
     * Subclasses override this to pick a style. The adapter receives it as an int.
     */
    protected TableStyle getTableStyle() {
    	return TableStyle.TABLE_STYLE_PLAIN;
    }
    
    /**
     * Sets the view, row layout, and background resource depending on the type of content
     */
    protected void setLayout() {
    	layout = R.layout.legacy_table_plain;
    	rowLayout = R.layout.table_row_plain;
    	backgroundResource = R.color.plain_background;
    }
    
    private void throwIfDataIsNull() {
        if(this.getIntent().getData() == null) {
        	throw new RuntimeException("TableActivity received no data.");
        }
    }
}
