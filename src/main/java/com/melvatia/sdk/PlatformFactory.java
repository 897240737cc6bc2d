/*
 * Turns an integer type code into a Platform and uses it to build a DgnSpeedTester or an
 * Accelerator. Codes 1, 2, 3, 5 and 6 give a ComponentProvider and 4 gives a SpecialPlatform.
 * Codes from 100 to 9999 combine two sub-codes, and all other codes give null.
 */
package com.melvatia.sdk;

public class PlatformFactory {
    public static DgnSpeedTester createDgnSpeedTester(int type) {
        Platform platform = createPlatform(type);
        Logger.info("createDgnSpeedTester type:" + type);
        // Returns null when the code maps to no platform.
        return platform != null ? platform.createDgnSpeedTester() : null;
    }

    public static Accelerator createAccelerator(int type) {
        Platform platform = createPlatform(type);
        Logger.info("createAccelerator type:" + type);
        return platform != null ? platform.createAccelerator() : null;
    }

    public static Platform createPlatform(int type) {
        Logger.info("createPlatform type:" + type);

        // Below 10000, type / 100 is at most 99, so a composite nests only one level.
        if (type >= 10000) {
            return null;
        }

        // 如果是组合平台：
        if (type >= 100) {
            // For 104, the parts are 1 (ComponentProvider) and 4 (SpecialPlatform); for 107, the
            // second part is null and is passed on as is.
            Platform platform1 = createPlatform(type / 100);
            Platform platform2 = createPlatform(type % 100);
            return new CompositePlatform(platform1, platform2);
        }

        switch (type) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                return new ComponentProvider();
            case 4:
                return new SpecialPlatform();
            default:
                return null;
        }
    }
}
