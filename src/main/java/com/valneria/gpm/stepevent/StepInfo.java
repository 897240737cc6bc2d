package com.valneria.gpm.stepevent;

/** One step event as it is queued and handed to the native reporter. */
public class StepInfo {
    public String eventCategory;
    public String stepMsg;
    public String sessionId;
    public String uniqueSessionId;
    public String linkedSessionId;
    public String extDefinedKey;
    public int stepId;
    public int stepStatus;
    public int stepCode;
    public int networkType;
    public int stepRandom;
    public long stepTime;
    public long stepSpanTime;
    public boolean isLinked;
}
