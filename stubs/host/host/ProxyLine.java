// Prints a call that a console stand-in for a channel plugin receives, in the console's proxy form:
// "proxy METHOD ARGS".
package host;

public final class ProxyLine {
    private ProxyLine() {
    }

    public static void print(String method, Object... args) {
        StringBuilder sb = new StringBuilder("proxy ").append(method);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }
}
