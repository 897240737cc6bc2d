package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskType {
    TASK,
    MONITOR;

    public String getType() {
        return name();
    }
}
