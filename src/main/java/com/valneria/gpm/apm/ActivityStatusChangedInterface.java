package com.valneria.gpm.apm;

/** A collector told when the app goes to the background, comes back, or loses its last activity. */
public interface ActivityStatusChangedInterface {
    void backgroud();

    void foreground();

    void onDestroy();
}
