package com.belmeno.mgpa;

import java.lang.reflect.Field;

/** Sets a static field, to put the SDK's process-wide state back between tests. */
public final class Statics {
    private Statics() {
    }

    public static void set(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
