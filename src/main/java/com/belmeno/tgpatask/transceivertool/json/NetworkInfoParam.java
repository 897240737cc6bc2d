package com.belmeno.tgpatask.transceivertool.json;

import java.util.ArrayList;

/** What a delay, loss or bandwidth detection probes, and how (sizes in bytes, times in ms). */
public class NetworkInfoParam {
    private final ArrayList<String> ips;
    private final int size;
    private final int count;
    private final int duration;
    private final int sotimeout;
    private final int waittime;
    private final String localSessionId;

    private NetworkInfoParam(Builder builder) {
        ips = builder.ips;
        size = builder.size;
        count = builder.count;
        duration = builder.duration;
        sotimeout = builder.sotimeout;
        waittime = builder.waittime;
        localSessionId = builder.localSessionId;
    }

    public ArrayList<String> getIps() {
        return ips;
    }

    public int getSize() {
        return size;
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public int getSotimeout() {
        return sotimeout;
    }

    public int getWaittime() {
        return waittime;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public static class Builder {
        private ArrayList<String> ips = new ArrayList<>();
        private int size = 32;
        private int count = 16;
        private int duration = 500;
        private int sotimeout = 200;
        private int waittime = 3000;
        private String localSessionId = "";

        public Builder ips(ArrayList<String> ips) {
            this.ips = ips;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder sotimeout(int sotimeout) {
            this.sotimeout = sotimeout;
            return this;
        }

        public Builder waittime(int waittime) {
            this.waittime = waittime;
            return this;
        }

        public Builder localSessionId(String localSessionId) {
            this.localSessionId = localSessionId;
            return this;
        }

        public NetworkInfoParam build() {
            return new NetworkInfoParam(this);
        }
    }
}
