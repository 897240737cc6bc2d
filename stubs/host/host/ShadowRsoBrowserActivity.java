// Plays the sign-in library's native side of com.cysavia.account.rso.android.BrowserActivity (pointer-keyed):
// each callback is printed as "native com.cysavia.account.rso.android.BrowserActivity.<name> <args>".
package host;

import com.cysavia.account.rso.android.BrowserActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BrowserActivity.class)
public class ShadowRsoBrowserActivity extends org.robolectric.shadows.ShadowActivity {
    private static final String NAME = "com.cysavia.account.rso.android.BrowserActivity.";

    @Implementation
    protected static void onRedirect(long ptr, String uri) {
        NativeLine.print(NAME + "onRedirect", ptr, uri);
    }

    @Implementation
    protected static void onCancel(long ptr) {
        NativeLine.print(NAME + "onCancel", ptr);
    }

    @Implementation
    protected static void onError(long ptr, String error) {
        NativeLine.print(NAME + "onError", ptr, error);
    }
}
