/*
 * Holds back result messages meant for Unity while the signal is ENQUEUE, and on DEQUEUE delivers
 * the queued ones to the SRMessageReceiver object's onRecordResult through reflection on
 * UnityPlayer.UnitySendMessage. setCurSignal sets the mode that later dealMsgWithSignal calls act
 * on.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class UnitySendMessageFilter {
    private static final String UNITY_MESSAGE_RECEIVER = "SRMessageReceiver";
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";
    private static ArrayList<String> mWrongProjectList = new ArrayList<>();
    private static LinkedBlockingQueue<String> mMsgQueue = new LinkedBlockingQueue<>();
    public static final int SIG_NONE = 0;
    public static final int SIG_ENQUEUE = 1;
    public static final int SIG_DEQUEUE = 2;
    private static int mCurSig = SIG_NONE;

    static {
        mWrongProjectList.add("codm");
    }

    /**
     * Reflection failures, such as UnityPlayer not being present, are only logged and the message
     * is lost.
     */
    private static void SendMessage(String message) {
        try {
            LogUtil.d("PSR ", "Dequeue >>>" + message);
            @SuppressWarnings("rawtypes")
            Class UnityClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = UnityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessage.invoke(null, UNITY_MESSAGE_RECEIVER, UNITY_MESSAGE_RECEIVER_METHOD, message);
        } catch (Exception e) {
            LogUtil.e("PSR UnitySendMessageFilter", e.getMessage());
        }
    }

    public static void setCurSignal(int sig) {
        mCurSig = sig;
    }

    /**
     * Returns true only when the message was queued; on DEQUEUE the given message is not queued,
     * the backlog is flushed first and false is returned.
     */
    public static boolean dealMsgWithSignal(String message) throws InterruptedException {
        boolean needFilter = false;
        // Nothing is queued or flushed unless a signal is set and the project list holds "lgame".
        if (SIG_NONE != mCurSig && mWrongProjectList.contains("lgame")) {
            switch (mCurSig) {
                case SIG_ENQUEUE:
                    mMsgQueue.put(message);
                    LogUtil.d("PSR", "Enqueue <<< " + message);
                    needFilter = true;
                    break;
                case SIG_DEQUEUE:
                    while (!mMsgQueue.isEmpty()) {
                        SendMessage(mMsgQueue.poll());
                    }
                    break;
            }
        }

        return needFilter;
    }
}
