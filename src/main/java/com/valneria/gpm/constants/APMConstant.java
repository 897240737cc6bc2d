package com.valneria.gpm.constants;

public class APMConstant {
    /** The report kinds; the native side sends their ordinals. */
    public enum ReportType { kSceneData, kInTimeData, kBinDataCos, kSceneDataCos }
}
