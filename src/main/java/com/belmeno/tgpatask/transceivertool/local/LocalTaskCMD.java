package com.belmeno.tgpatask.transceivertool.local;

public enum LocalTaskCMD {
    LOG,
    PING,
    ICMP,
    UDP,
    DNS,
    QOS,
    COUTOMEPIPE,
    TAPD,
    TAPDOPTION,
    TAPDTEMP;

    /** The command's name, as the cloud control's function lists hold it. */
    public String getCMD() {
        return name();
    }
}
