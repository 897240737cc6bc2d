/*
 * Lazily creates one Tracker by loading an implementation class by name through reflection and
 * keeping it in a static field. Any reflection exception is printed and leaves the field null, so
 * getInstance returns null and the next call tries again.
 */
package o;

import java.lang.reflect.InvocationTargetException;

public class TrackerFactory {
    private static Tracker instance;
    private static int seed = 64;
    private static int stateB = 1;

    // Loads the implementation reflectively on first use
    public static Tracker getInstance() {
        int mod = seed;
        int mod2 = mod & 87;
        int next = (mod ^ 87) + (mod2 << 1);
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // Once set, instance is returned on every later call without reflection.
        if (instance == null) {
            int mod3 = mod2 + (mod | 87);
            stateB = mod3 % 128;
            int parity = mod3 % 2;
            try {
                instance = (Tracker) (parity == 0
                        ? Class.forName("o.e1").getConstructor(new Class[1]).newInstance()
                        : Class.forName("o.e1").getConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            } catch (InstantiationException e4) {
                e4.printStackTrace();
            } catch (InvocationTargetException e5) {
                e5.printStackTrace();
            }
        }
        return instance;
    }
}
