// Plays the sign-in library's native side of com.cysavia.account.rso.android.MobileUIDialog: each click is
// printed as "native MobileUIDialog.<name> <args>"; accept and decline answer true (the dialog closes).
package host;

import com.cysavia.account.rso.android.MobileUIDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MobileUIDialog.class)
public class ShadowMobileUIDialog {
    @Implementation
    protected static boolean onAccept(long ptr) {
        NativeLine.print("MobileUIDialog.onAccept", ptr);
        return true;
    }

    @Implementation
    protected static boolean onDecline(long ptr) {
        NativeLine.print("MobileUIDialog.onDecline", ptr);
        return true;
    }

    @Implementation
    protected static void onLinkClick(long ptr, int index) {
        NativeLine.print("MobileUIDialog.onLinkClick", ptr, index);
    }
}
