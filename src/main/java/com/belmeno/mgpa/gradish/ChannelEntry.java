package com.belmeno.mgpa.gradish;

/**
 * Target of a VendorRequestInfo.
 */
public class ChannelEntry {
}
