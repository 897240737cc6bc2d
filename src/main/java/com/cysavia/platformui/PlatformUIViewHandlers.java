package com.cysavia.platformui;

/** What a platform UI view is told by its renderer. */
public interface PlatformUIViewHandlers {
    /** The native view behind this view exists now. */
    void onViewCreated(long viewPtr);
}
