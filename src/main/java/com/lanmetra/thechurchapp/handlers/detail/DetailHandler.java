/*
 * Holds a detail screen's content (titles, body text, images, grouped buttons and share data),
 * filled from JSON through Gson annotations. The JSON key "body" maps to description, and
 * "actionSheet" is read into sharingData but excluded from serialization. The button group list is
 * created only when addButtonItem is first called, and the has/get methods treat a missing list as
 * having no buttons. clearData puts the handler back in its just-constructed state.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.ItemGroupList;
import com.lanmetra.thechurchapp.handlers.common.FragmentCompatNavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.util.List;

public class DetailHandler extends FragmentCompatNavigationHandler {

    @Expose public String appTitle;
    @Expose public String title;
    @Expose public String subtitle;
    @Expose public ItemGroupList itemGroups;
    @Expose public ImageSet images;
    @Expose public @SerializedName("body") String description;
    @Expose(serialize = false) public @SerializedName("actionSheet") SharingData sharingData = null;

    protected HandlerFragment fragment = null;

    public DetailHandler() {
        super();
        // The constructor replaces the null initialiser, so a new handler starts with an empty
        // SharingData rather than null.
        sharingData = new SharingData();
    }

    public void addButtonItem(int itemIndex, int groupIndex, NavigationItem button) {
        // The group list is created on first use, so a handler with no buttons keeps itemGroups
        // null.
        if (this.itemGroups == null) this.itemGroups = new ItemGroupList();
        this.itemGroups.addItem(itemIndex, groupIndex, button);
    }

    public void addButtonItem(int groupIndex, NavigationItem button) {
        if (this.itemGroups == null) this.itemGroups = new ItemGroupList();
        this.itemGroups.addItem(groupIndex, button);
    }

    @Override
	public void clearData() { 
        super.clearData();
    	this.appTitle = null;
        this.title = null;
        this.subtitle = null;
        this.description = null;
        this.itemGroups = null;
        this.images = null;
        // This mirrors the constructor, leaving sharingData non-null after a clear.
        this.sharingData = new SharingData();
    }

	public List<NavigationItem> getButtons(int groupIndex) { 
        // Returns null, not an empty list, when no button has been added since construction or the
        // last clearData.
        return (this.itemGroups != null) ? this.itemGroups.getItems(groupIndex) : null;
    }
	
	public String getHeaderTitle() { 
        // header is inherited and may be null, in which case there is no header title to return.
        Header header = this.header;
        return (header != null) ? header.title : null;
    }

    public boolean hasActionSheetData() {
        return ((this.sharingData != null) && this.sharingData.hasContent());
    }

    public boolean hasButtons() { 
        return ((this.itemGroups != null) && (this.itemGroups.hasItems()));
    }

    public boolean hasButtons(int groupIndex) { 
        return ((this.itemGroups != null) && (this.itemGroups.hasItems(groupIndex)));
    }

    @Override
    public String getTitle() {
        String navTitle = super.getTitle();
        // Uses the detail's own title when StringUtils.isNotEmpty rejects the navigation title.
        // For example, a navigation title of "" yields this.title.
        return (!StringUtils.isNotEmpty(navTitle)) ? this.title : navTitle;
    }

}
