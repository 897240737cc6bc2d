// Stands in for the obfuscator's hidden-method lookup (its runtime and tables were stripped from this copy):
// it resolves nothing, so every lookup answers null.
package unnamed;

public class MethodRegistry {
    public static Object find(int id) {
        return null;
    }

    public static Object load(int offset, char marker, int length, int id, boolean isStatic, String name, Class[] parameterTypes) {
        return null;
    }
}
