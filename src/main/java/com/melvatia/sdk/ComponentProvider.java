/*
 * Hands out one Accelerator and one DgnSpeedTester, both created with the provider, so every
 * create call returns the same instance.
 */
package com.melvatia.sdk;

public class ComponentProvider implements Platform {
    private Accelerator primaryProvider = new InoAccelerator();
    private DgnSpeedTester secondaryProvider = new V6ExportAccelerator();

    public ComponentProvider() {
    }

    @Override
    public DgnSpeedTester createDgnSpeedTester() {
        return secondaryProvider;
    }

    @Override
    public Accelerator createAccelerator() {
        return primaryProvider;
    }
}
