package com.rallaria.pandora.srp.event;

/**
 * One notification of the event bus: the code, its arguments, who sent it and at which rank.
 */
public class Event {
    public int what;
    public Object[] args;
    public EventSource source;
    public EventRank rank;

    public enum EventRank {
        NORMAL
    }
}
