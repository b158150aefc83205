/*
 * Extends a field with a handler name and a link, and turns the pair into a NavigationItem once
 * both are non-empty. setLink builds the item eagerly, getNavigationItem builds it lazily, and the
 * item is transient, so Java serialization skips it.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

public class HandlerField extends Field
{
    private transient NavigationItem navigationItem;

    private String handlerName;
    private String link;

    /**
     * Creates a new item with the specified name and handler
     */
    private NavigationItem createNavigationItem(String name, String handlerName, String link)
    {
        NavigationItem item = new NavigationItem(false);
        item.setName(name);
        item.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, link));
        return item;
    }

    /**
     * Creates a NavigationItem reference (if there is a handler associated with this field)
     */
    private void setNavigationItemIfPossible()
    {
        if (handlerName == null || handlerName.equals("") || link == null || link.equals(""))
            return;

        // The handler name is also used as the item's display name.
        navigationItem = createNavigationItem(handlerName, handlerName, link);
    }

    @Override
    public HandlerField copy()
    {
        HandlerField other = new HandlerField();
        copyTo(other);
        return other;
    }

    protected void copyTo(HandlerField other)
    {
        super.copyTo(other);

        // The copy shares the same NavigationItem instance instead of building its own.
        other.navigationItem = navigationItem;
        other.handlerName = handlerName;
        other.link = link;
    }

    /**
     * Gets the navigation item for this field
     */
    public NavigationItem getNavigationItem()
    {
        if (navigationItem == null)
            setNavigationItemIfPossible();

        return navigationItem;
    }

    /**
     * Sets the handler tag
     */
    public void setHandler(String handlerName)
    {
        // This only stores the name. An item already built from an earlier handler name is not
        // rebuilt until setLink runs again.
        this.handlerName = handlerName;
    }

    /**
     * Sets the link tag
     */
    public void setLink(String link)
    {
        // If the handler was set first, the item is built here at once; if the link comes first,
        // getNavigationItem builds the item later.
        this.link = link;

        setNavigationItemIfPossible();
    }

    @Override
    public String toString()
    {
        return String.format("%s Handler: %s Link: %s", super.toString(), handlerName, link);
    }
}
