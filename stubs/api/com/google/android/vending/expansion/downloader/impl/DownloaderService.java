// Stand-in for the Play expansion-file downloader library's DownloaderService
// (com.google.android.vending.expansion.downloader.impl). There is no store to download from here: a started
// service fetches nothing. It runs until destroyed; a client stub's connect reaches it (bind: at once, or when it
// starts, as a bind that does not create the service) and it answers through the client's messenger with its state:
// downloading when the client is updated or asks to continue, paused by request when it asks to pause.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloaderService extends Service {
    private static DownloaderService sRunning;
    private static final List<IDownloaderClient> sWaiting = new ArrayList<>();

    private int mState = IDownloaderClient.STATE_DOWNLOADING;
    private Messenger mClientMessenger;
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_DOWNLOADING);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClientMessenger = msg.replyTo;
                    setState(mState);
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /**
     * Hands the running service's messenger to the client, or keeps the client until a service starts.
     */
    public static void bind(IDownloaderClient client) {
        if (sRunning != null) {
            client.onServiceConnected(sRunning.mServiceMessenger);
        } else if (!sWaiting.contains(client)) {
            sWaiting.add(client);
        }
    }

    public static void unbind(IDownloaderClient client) {
        sWaiting.remove(client);
    }

    private void setState(int state) {
        mState = state;
        if (mClientMessenger != null) {
            try {
                mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sRunning = this;
        for (IDownloaderClient client : sWaiting) {
            client.onServiceConnected(mServiceMessenger);
        }
        sWaiting.clear();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
