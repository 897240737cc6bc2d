// Stand-in for the app protection runtime's hidden-lookup entry (o.data), which the Amazon redirect screen
// asks for its classes. It decodes nothing: every lookup resolves nothing (null).
package o;

public class data {

    public static Object getHost(char key, int start, int length) {
        return null;
    }
}
