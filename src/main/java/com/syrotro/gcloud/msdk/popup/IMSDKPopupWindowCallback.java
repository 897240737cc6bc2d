package com.syrotro.gcloud.msdk.popup;

/**
 * Receives how a popup window ended.
 */
public interface IMSDKPopupWindowCallback {
    void onComplete(Action action, String msg);

    enum Action {
        SKIP(0), COMMIT(1), CANCEL(2), ERROR(-1);

        public final int id;

        Action(int id) {
            this.id = id;
        }

        /**
         * Matches the name in any case; any other text gives ERROR.
         */
        public static Action valueOfString(String name) {
            for (Action a : values()) {
                if (a.name().equalsIgnoreCase(name)) {
                    return a;
                }
            }
            return ERROR;
        }
    }
}
