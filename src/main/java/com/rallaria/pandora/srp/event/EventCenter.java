package com.rallaria.pandora.srp.event;

import com.rallaria.pandora.srp.util.SRCommon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Senders on any thread call notify; observers added with addUIObserver
 * receive the events of their source name and codes on the main looper.
 */
public class EventCenter {

    private static final List<Registration> sRegistrations = new CopyOnWriteArrayList<>();

    private static class Registration {
        final Observer observer;
        final String sourceName;
        final int what;
        volatile boolean active = true;

        Registration(Observer observer, String sourceName, int what) {
            this.observer = observer;
            this.sourceName = sourceName;
            this.what = what;
        }

        boolean accepts(String sourceName, int what) {
            return this.what == what
                    && (this.sourceName == null ? sourceName == null : this.sourceName.equals(sourceName));
        }

        boolean matches(Observer observer, String sourceName, int what) {
            return this.observer == observer && accepts(sourceName, what);
        }
    }

    public static void notify(EventSource source, int what, Event.EventRank rank, Object... args) {
        final Event event = new Event();
        event.what = what;
        event.args = args;
        event.source = source;
        event.rank = rank;

        String sourceName = source == null ? null : source.getName();
        for (final Registration registration : sRegistrations) {
            if (!registration.accepts(sourceName, what)) {
                continue;
            }
            SRCommon.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // An observer removed after the event was posted no longer receives it.
                    if (registration.active) {
                        registration.observer.onNotify(event);
                    }
                }
            });
        }
    }

    /**
     * Adding the same observer again for a source and code it already has changes nothing.
     */
    public static synchronized void addUIObserver(Observer observer, String sourceName, int... whats) {
        for (int what : whats) {
            boolean registered = false;
            for (Registration registration : sRegistrations) {
                if (registration.matches(observer, sourceName, what)) {
                    registered = true;
                    break;
                }
            }
            if (!registered) {
                sRegistrations.add(new Registration(observer, sourceName, what));
            }
        }
    }

    public static synchronized void removeObserver(Observer observer, EventSource source, int... whats) {
        String sourceName = source == null ? null : source.getName();
        for (int what : whats) {
            for (Registration registration : sRegistrations) {
                if (registration.matches(observer, sourceName, what)) {
                    registration.active = false;
                    sRegistrations.remove(registration);
                }
            }
        }
    }
}
