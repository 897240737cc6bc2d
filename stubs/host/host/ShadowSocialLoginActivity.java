// Plays the sign-in library's native side of com.cysavia.account.rso.android.SocialLoginActivity: each callback
// is printed as "native SocialLoginActivity.<name> <args>".
package host;

import com.cysavia.account.rso.android.SocialLoginActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SocialLoginActivity.class)
public class ShadowSocialLoginActivity extends org.robolectric.shadows.ShadowActivity {
    @Implementation
    protected static void onCancel(long ptr) {
        NativeLine.print("SocialLoginActivity.onCancel", ptr);
    }

    @Implementation
    protected static void onLogin(long ptr, String googleToken) {
        NativeLine.print("SocialLoginActivity.onLogin", ptr, googleToken);
    }

    @Implementation
    protected static void onError(long ptr, String error, int statusCode) {
        NativeLine.print("SocialLoginActivity.onError", ptr, error, statusCode);
    }

    @Implementation
    protected static void onLaunch(long ptr, SocialLoginActivity activity) {
        NativeLine.print("SocialLoginActivity.onLaunch", ptr, activity);
    }
}
