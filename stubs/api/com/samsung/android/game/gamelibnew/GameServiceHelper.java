// Stand-in for the phone maker's game service library: no game service exists here, so connect answers
// false and game data goes nowhere.
package com.samsung.android.game.gamelibnew;

import android.content.Context;

public class GameServiceHelper {
    private final Listener listener;

    public GameServiceHelper(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean connect() {
        return false;
    }

    public void setGameData(String data) {
    }

    public void disconnect() {
    }

    public interface Listener {
        void systemCallBack(int level);

        void resultCallBack(int id, int result);
    }
}
