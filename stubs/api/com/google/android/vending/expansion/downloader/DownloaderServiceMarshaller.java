// Stand-in for the Play expansion-file downloader library's DownloaderServiceMarshaller
// (com.google.android.vending.expansion.downloader). The proxy sends the client's pause, continue and client-update
// requests to the service's messenger; download flags are dropped, as nothing is downloaded (there is no store).
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    /** The client's messenger in replyTo. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 3;

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(msg, MSG_REQUEST_PAUSE_DOWNLOAD, null);
            }

            @Override
            public void requestContinueDownload() {
                send(msg, MSG_REQUEST_CONTINUE_DOWNLOAD, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(msg, MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }
        };
    }

    private static void send(Messenger service, int what, Messenger replyTo) {
        Message m = Message.obtain(null, what);
        m.replyTo = replyTo;
        try {
            service.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
