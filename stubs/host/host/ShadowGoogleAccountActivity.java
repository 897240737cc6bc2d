// Plays the account library's native side of com.cysavia.googleaccount.GoogleAccountActivity: each callback is
// printed as "native GoogleAccountActivity.<name> <args>".
package host;

import com.cysavia.googleaccount.GoogleAccountActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAccountActivity.class)
public class ShadowGoogleAccountActivity extends org.robolectric.shadows.ShadowActivity {
    @Implementation
    protected static void nativeOnLaunch(String uuid, GoogleAccountActivity activity) {
        NativeLine.print("GoogleAccountActivity.nativeOnLaunch", uuid, activity);
    }

    @Implementation
    protected static void nativeOnCancel(String uuid) {
        NativeLine.print("GoogleAccountActivity.nativeOnCancel", uuid);
    }

    @Implementation
    protected static void nativeOnLogin(String uuid, String oauthToken) {
        NativeLine.print("GoogleAccountActivity.nativeOnLogin", uuid, oauthToken);
    }

    @Implementation
    protected static void nativeOnError(String uuid, int errorCode) {
        NativeLine.print("GoogleAccountActivity.nativeOnError", uuid, errorCode);
    }
}
