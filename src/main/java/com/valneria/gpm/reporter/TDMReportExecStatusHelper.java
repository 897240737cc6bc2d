package com.valneria.gpm.reporter;

/** The shared report-status helper the modules are handed; the program keeps no state in it. */
public class TDMReportExecStatusHelper {
    private static final TDMReportExecStatusHelper INSTANCE = new TDMReportExecStatusHelper();

    public static TDMReportExecStatusHelper getInstance() {
        return INSTANCE;
    }
}
