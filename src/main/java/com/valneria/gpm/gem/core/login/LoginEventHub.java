package com.valneria.gpm.gem.core.login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The login stages not yet reported, per category in the order the categories first came. */
public class LoginEventHub {
    private final Map<String, List<LoginEvent>> mEvents = new LinkedHashMap<>();
    private final Map<String, LoginEvent> mLast = new HashMap<>();

    public synchronized void put(String category, LoginEvent event) {
        LoginEvent last = mLast.get(category);
        event.delayFromLastStage = event.time - (last != null ? last.time : LoginEvent.timeBase());
        List<LoginEvent> list = mEvents.get(category);
        if (list == null) {
            list = new ArrayList<>();
            mEvents.put(category, list);
        }
        list.add(event);
        mLast.put(category, event);
    }

    public synchronized List<String> getAllEventCategory() {
        return new ArrayList<>(mEvents.keySet());
    }

    public synchronized LoginEvent getLastEvent(String category) {
        return mLast.get(category);
    }

    /** Takes the category's stages; the last one stays marked, so the next stage's delay counts from it. */
    public synchronized List<LoginEvent> consumeAll(String category) {
        List<LoginEvent> list = mEvents.get(category);
        if (list == null) {
            return new ArrayList<>();
        }
        List<LoginEvent> out = new ArrayList<>(list);
        list.clear();
        return out;
    }

    /** Takes the category's stages and forgets the category. */
    public synchronized List<LoginEvent> consumeAllAndReset(String category) {
        List<LoginEvent> list = mEvents.remove(category);
        mLast.remove(category);
        return list == null ? new ArrayList<LoginEvent>() : list;
    }
}
