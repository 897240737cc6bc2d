package com.belmeno.tgpatask.transceivertool.model;

/**
 * One probe packet: whether a reply came, the time spent sending and waiting for the reply, the
 * round trip (all in ms) and the reply's content.
 */
public class NetworkData {
    public boolean mResult;
    public float mSendTime;
    public float mRecvTime;
    public int mRTT;
    public String mRawContent;
}
