/*
 * Abstract provider: takes game info and a listener, answers queries by type, reports name and
 * version.
 */
package com.belmeno.mgpa.vendor.utils;

abstract public class VendorDataSource {
    abstract public void setGameInfo(String data);

    abstract public String queryData(String type);

    abstract public void setListener(VendorDataListener listener);

    abstract public String getVendorName();

    abstract public String getVersion();
}
