package com.melvatia.sdk;

/**
 * Platform type 4. No provider of this type is in the tree, so it gives neither an accelerator nor
 * a tester.
 */
public class SpecialPlatform implements Platform {
    @Override
    public Accelerator createAccelerator() {
        return null;
    }

    @Override
    public DgnSpeedTester createDgnSpeedTester() {
        return null;
    }
}
