// Plays the platform SDK's native side of com.cysavia.primegaming.LoginActivity (Login with Amazon): each
// callback is printed as "native LoginActivity.<name> <args>".
package host;

import com.cysavia.primegaming.LoginActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoginActivity.class)
public class ShadowPrimeGamingLoginActivity extends org.robolectric.shadows.ShadowActivity {
    @Implementation
    protected static void onLoginError(long ptr, int kind, int category, int type) {
        NativeLine.print("LoginActivity.onLoginError", ptr, kind, category, type);
    }

    @Implementation
    protected static void onLoginSuccess(long ptr, String accessToken) {
        NativeLine.print("LoginActivity.onLoginSuccess", ptr, accessToken);
    }
}
