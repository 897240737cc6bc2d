package com.valneria.gpm.gem.core.login;

/** One stage of a login flow as the scripts report it. */
public class LoginEvent {
    private static volatile long sTimeBase = System.currentTimeMillis();

    public final String category;
    public final int stage;
    public final boolean succeeded;
    public final String extraMsg;
    public final boolean nextStageNeedAuthorize;
    public long delayFromLastStage;
    final long time;
    private final boolean mEnd;

    public LoginEvent(String category, int stage, boolean succeeded, boolean end, String extraMsg,
                      boolean nextStageNeedAuthorize) {
        this.category = category;
        this.stage = stage;
        this.succeeded = succeeded;
        this.extraMsg = extraMsg;
        this.nextStageNeedAuthorize = nextStageNeedAuthorize;
        this.mEnd = end;
        this.time = System.currentTimeMillis();
    }

    /** Sets the time the first stage of each flow is measured from. */
    public static void init() {
        sTimeBase = System.currentTimeMillis();
    }

    static long timeBase() {
        return sTimeBase;
    }

    /** True for the flow's last stage. */
    public boolean isEnd() {
        return mEnd;
    }

    @Override
    public String toString() {
        return "LoginEvent{" + category + " stage=" + stage + " succeeded=" + succeeded + " end=" + mEnd
                + " msg=" + extraMsg + " authorize=" + nextStageNeedAuthorize + " delay=" + delayFromLastStage + "}";
    }
}
