// Stands in for the app-protection runtime's hidden-class lookup (its runtime and tables were stripped from this
// copy): it resolves nothing, so every lookup answers null.
package o;

public class certificate {
    public static Object getAuthInfo(int index, char key, int length) {
        return null;
    }
}
