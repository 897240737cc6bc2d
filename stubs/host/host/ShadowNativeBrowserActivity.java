// Plays the platform UI library's native side of com.cysavia.platformui.nativebrowser.BrowserActivity
// (uuid-keyed): each callback is printed as "native com.cysavia.platformui.nativebrowser.BrowserActivity.<name> <args>".
package host;

import com.cysavia.platformui.nativebrowser.BrowserActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BrowserActivity.class)
public class ShadowNativeBrowserActivity extends org.robolectric.shadows.ShadowActivity {
    private static final String NAME = "com.cysavia.platformui.nativebrowser.BrowserActivity.";

    @Implementation
    protected static void onRedirect(String uuid, String uri) {
        NativeLine.print(NAME + "onRedirect", uuid, uri);
    }

    @Implementation
    protected static void onCancel(String uuid) {
        NativeLine.print(NAME + "onCancel", uuid);
    }

    @Implementation
    protected static void onSuccess(String uuid) {
        NativeLine.print(NAME + "onSuccess", uuid);
    }

    @Implementation
    protected static void onError(String uuid) {
        NativeLine.print(NAME + "onError", uuid);
    }
}
