// Plays the native side of com.belmeno.mgpa.superframe.VendorAbilityManager (the vendor's frame-rate
// conversion library is not here): MFRC is unavailable (-1, SERVICE_UNAVAILABLE) and off; Initialize,
// SetRenderFPS and SetMFRCState print their call.
package host;

import com.belmeno.mgpa.superframe.VendorAbilityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VendorAbilityManager.class)
public class ShadowMgpaVendorAbility {
    @Implementation
    public void Initialize(boolean logable) {
        System.out.println("native VendorAbilityManager.Initialize " + logable);
    }

    @Implementation
    public int IsSupportedMFRC() {
        return -1;
    }

    @Implementation
    public boolean GetMFRCState() {
        return false;
    }

    @Implementation
    public int SetMFRCState(boolean state) {
        System.out.println("native VendorAbilityManager.SetMFRCState " + state);
        return -1;
    }

    @Implementation
    public void SetRenderFPS(int fps) {
        System.out.println("native VendorAbilityManager.SetRenderFPS " + fps);
    }
}
