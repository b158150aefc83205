package com.lanmetra.util;

import java.util.ArrayList;

/**
 * A list of items with a name (e.g. a playlist and its title).
 */
public class NamedList<T>
{
    private String name;
    private ArrayList<T> list = new ArrayList<T>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ArrayList<T> getList()
    {
        return list;
    }

    public void setList(ArrayList<T> list)
    {
        this.list = list;
    }

    public int size()
    {
        return list != null ? list.size() : 0;
    }
}
