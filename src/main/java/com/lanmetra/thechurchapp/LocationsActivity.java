/*
 * Hosts the locations screen as two sub-tabs, Map and Nearby. On creation it starts an
 * asynchronous fetch of the device position, then asks the Lanmetra API to load the structure XML
 * from the intent's data URL, with itself as the delegate. When StructureLoaded fires, the XML is
 * parsed into a LocationList, two navigation items are built, and the inherited tab host setup
 * calls createTab for each. Each tab's content is an intent for the map or nearby activity
 * carrying the parsed list as a serialized extra; a load error sends the user to FailureActivity
 * instead.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationsActivity extends SubtabsActivity implements StructureDelegate
{
    private static final String TAG = "LocationsActivity";

    private static final int MAP_TAB_LAYOUT = R.layout.locations_map_tab;
    private static final int NEARBY_TAB_LAYOUT = R.layout.locations_nearby_tab;
    
    /**
     * Set by parseLocations before the tabs are created; the tab intents read it.
     */
    private LocationList locationList = null;
    
    /**
     * Assigns the layout and title bar ids inherited from SubtabsActivity in the constructor, so
     * the values are in place before onCreate runs.
     */
    public LocationsActivity()
    {
        LAYOUT = R.layout.locations;
        TITLE_BAR = R.id.title_bar;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Started before the data loads, so the position may arrive before the tab activities read
        // it; nothing here waits for it.
        LocationUtil.getInstance().setCurrentLocationAsync();
        loadData();
    }

    //****************************************************************
    // StructureDelegate
    //****************************************************************
    public void StructureLoaded(String structureXml)
    {
        // Order matters: the list must be parsed before the tabs are created because the tab
        // intents carry it, and the navigation items must exist before the tab host is set up.
        parseLocations(structureXml);
        loadSubTabs();
        initializeTabHost();
        configureTabHost();
    }
    
    public void StructureLoadError(Exception error)
    {
        Log.e(TAG, "Unable to load structure file");
        // not much to do here when we cannot load the structure file.
        Intent intent = new Intent(this, FailureActivity.class);
        // Opens the failure screen and finishes this one, so back navigation does not return to an
        // empty tab host.
        startActivity(intent);
        finish();
    }

    
    //****************************************************************
    // PRIVATE
    //****************************************************************
    private void loadData()
    {
        // Requires the launching intent to carry a data URI; without one, getData returns null and
        // this line throws.
        String feedUrl = getIntent().getData().toString();
        Lanmetra api = Lanmetra.getInstance();
        api.loadStructure(feedUrl, this);
    }
    
    private void parseLocations(String structureXML)
    {
        LocationsParser locationsParser = new LocationsParser();
        this.locationList = locationsParser.parse(structureXML);
        List<Location> locations = this.locationList.getLocations();
        
        // Uses the title from the parsed list as the screen title.
        this.setTitle(this.locationList.getTitle());
        Log.d(TAG, "There are " + Integer.toString(locations.size()) + " locations");

        for (int i=0; i < locations.size(); i++)
        {
            Log.d(TAG, locations.get(i).name);
        }
    }
    
    private void loadSubTabs()
    {
        // The list order sets the tab order, which must match the tab numbers handled in
        // createTab: Map is 0 and Nearby is 1.
        navItems = new ArrayList<NavigationItem>();
        NavigationItem map = createNavigationItem("Map");
        NavigationItem nearby = createNavigationItem("Nearby");
        
        navItems.add(map);
        navItems.add(nearby);
    }
    
    private NavigationItem createNavigationItem(String name)
    {
        NavigationItem navItem = new NavigationItem(false);
        navItem.setName(name);
        navItem.getDefaultHandler().setSubtabHandler(true);
        return navItem;
    }

    
    //****************************************************************
    // SubtabsActivity
    //****************************************************************
    protected TabSpec createTab(NavigationItem navItem, int tabNumber, int numberOfTabs)
    {
        TabSpec tab = null;
                
        // Any tab number other than 0 or 1 returns null.
        switch (tabNumber)
        {
            case 0:
                tab = getTab(MAP_TAB_LAYOUT, 0, LocationsMapActivity.class);
                break;
            case 1:
                tab = getTab(NEARBY_TAB_LAYOUT, 1, LocationsNearbyActivity.class);
                break;
            default:
                break;
        }
        
        return tab;
    }
    
    private TabSpec getTab(int indicatorLayoutResource, int buttonTabNumber, Class theClass)
    {
        final TabHost tabHost = getTabHost();
                
        TabSpec tab = tabHost.newTabSpec("");
        View indicator = ViewUtil.inflate(indicatorLayoutResource, null, this);
        Button toggleButton = (Button) indicator.findViewById(R.id.toggle_button);
        // The anonymous listener can only capture final locals, hence the final copy of the tab
        // number.
        final int buttonTabNumber2 = buttonTabNumber;
        toggleButton.setOnClickListener(new View.OnClickListener()
                                        {
                                            public void onClick(View v)
                                            {
                                                tabHost.setCurrentTab(buttonTabNumber2);
                                            }
                                        });
        // The inflated view, whose toggle button switches the host to this tab, serves as the tab
        // indicator.
        tab.setIndicator(indicator);
        tab.setContent(getIntentForClass(theClass));
        return tab;
    }
        
    private Intent getIntentForClass(Class theClass)
    {
        Intent intent = new Intent(this, theClass);
        Bundle b = getBundleWithLocationList();
        if (b != null)
        {
            intent.putExtras(b);
        }
        return intent;
    }
    
    private Bundle getBundleWithLocationList()
    {
        // An empty or missing list returns null, so no extra is added and the map and nearby
        // activities find no list.
        Bundle b = null;
        if (this.locationList != null && this.locationList.getLocations().size() != 0)
        {
            b = new Bundle();
            b.putSerializable("locationList", this.locationList);
        }
        return b;
    }

}
