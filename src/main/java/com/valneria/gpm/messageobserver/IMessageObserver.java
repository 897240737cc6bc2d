package com.valneria.gpm.messageobserver;

public interface IMessageObserver {
    void onMessage(String message);
}
