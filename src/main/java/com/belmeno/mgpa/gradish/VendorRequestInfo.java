/*
 * Holds a named request aimed at a ChannelEntry; index and state stay 0 until their setters are
 * called.
 */
package com.belmeno.mgpa.gradish;

public class VendorRequestInfo {
    String name;
    int index;
    int state;
    ChannelEntry target;

    public VendorRequestInfo(ChannelEntry target, String name) {
        this.target = target;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public ChannelEntry getTarget() {
        return this.target;
    }

    public int getState() {
        return this.state;
    }

    public int getIndex() {
        return this.index;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
