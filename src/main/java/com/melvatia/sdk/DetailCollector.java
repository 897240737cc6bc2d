/*
 * Collects three separate string lists (details, entries, headers) in Vector-backed lists. Items
 * are accepted only while the inherited enabled flag is false, and the constructor clears that
 * flag so a new collector takes input at once. disable() runs the parent's disable and then
 * empties all three lists. The getters hand out the live lists, so callers see later additions and
 * clears.
 */
package com.melvatia.sdk;

import java.util.List;
import java.util.Vector;

public class DetailCollector extends StateSwitch {

    private List<String> details;
    private List<String> entries;
    private List<String> headers;

    public DetailCollector()
    {
        entries = new Vector<String>();
        headers = new Vector<String>();
        details = new Vector<String>();
        this.enabled = false;
    }

    public void addDetail(String detail)
    {
        try
        {
            // Any Throwable from the add is swallowed, so the caller gets no signal that an item
            // was dropped.
            if(!this.enabled)
                details.add(detail);
        }
        catch(Throwable e)
        {

        }

    }


    public void addEntry(String entry)
    {
        try
        {
            if(!this.enabled)
                entries.add(entry);
        }
        catch(Throwable e)
        {

        }

    }

    public void addHeader(String header)
    {
        try
        {
            if(!this.enabled)
                headers.add(header);
        }
        catch(Throwable e)
        {

        }

    }

    public List<String> getHeaders()
    {
        return headers;
    }


    @Override
    public void disable()
    {
        try
        {

            super.disable();
            entries.clear();
            headers.clear();
            details.clear();
        }
        catch(Throwable e)
        {

        }

    }
    public List<String> getDetails()
    {
        return details;
    }

    public List<String> getEntries()
    {
        return entries;
    }
}
