package com.melvatia.sdk.base.report;

import java.util.Map;

/**
 * An analytics SDK that report events go out through.
 */
public interface ReportChannel {
    boolean isValid();

    boolean report(String event, Map<String, String> params, boolean realTime);
}
