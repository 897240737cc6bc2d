package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

public class VendorSupportInfo {
    public ArrayList<VendorStrategy> strategies;
    public ArrayList<Integer> sceneIds;
}
