package com.melvatia.sdk.base.report;

/**
 * Reporter of the NORMAL event type.
 */
public class NormalReporter extends EventReporter {
    NormalReporter(ReportType event, ReportChannel channel) {
        super(event, channel);
    }
}
