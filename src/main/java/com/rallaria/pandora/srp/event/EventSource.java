package com.rallaria.pandora.srp.event;

/**
 * Names the sender of an event. Two sources with the same name are equal, so callers can pass a
 * new instance each time.
 */
public class EventSource {
    private final String mName;

    public EventSource(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventSource)) {
            return false;
        }
        String other = ((EventSource) o).mName;
        return mName == null ? other == null : mName.equals(other);
    }

    @Override
    public int hashCode() {
        return mName == null ? 0 : mName.hashCode();
    }

    @Override
    public String toString() {
        return "EventSource{" + mName + "}";
    }
}
