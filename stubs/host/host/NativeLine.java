// Prints a native call the way the host console shows it: "native CLASS.METHOD ARGS" (arrays spelt out).
package host;

import java.util.Arrays;

public final class NativeLine {
    private NativeLine() {
    }

    public static void print(String name, Object... args) {
        StringBuilder sb = new StringBuilder("native ").append(name);
        for (Object a : args) {
            sb.append(' ').append(a instanceof Object[] ? Arrays.deepToString((Object[]) a)
                    : a instanceof byte[] ? Arrays.toString((byte[]) a) : a);
        }
        System.out.println(sb);
    }
}
