package com.melvatia.sdk;

/**
 * Two platforms as one: the first's accelerator with the second's as fallback, and the first
 * export tester there is.
 */
public class CompositePlatform implements Platform {
    private final Platform first;
    private final Platform second;

    public CompositePlatform(Platform first, Platform second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Accelerator createAccelerator() {
        return new FailoverRouter(first != null ? first.createAccelerator() : null,
                second != null ? second.createAccelerator() : null);
    }

    @Override
    public DgnSpeedTester createDgnSpeedTester() {
        DgnSpeedTester tester = first != null ? first.createDgnSpeedTester() : null;
        if (tester == null && second != null) {
            tester = second.createDgnSpeedTester();
        }
        return tester;
    }
}
