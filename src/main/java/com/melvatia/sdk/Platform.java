package com.melvatia.sdk;

/**
 * The accelerator and the export tester of one platform type.
 */
public interface Platform {
    Accelerator createAccelerator();

    DgnSpeedTester createDgnSpeedTester();
}
