// Plays the native payments library behind com.cysavia.payments.iap.InAppPurchaseManager: each response handed
// to it is printed as "native InAppPurchaseManager.updateNative TYPE RESPONSE PTR".
package host;

import com.cysavia.payments.iap.InAppPurchaseManager;
import com.cysavia.payments.iap.InAppPurchaseResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InAppPurchaseManager.class)
public class ShadowInAppPurchaseManager {
    @Implementation
    public static void updateNative(int iapResponseType, InAppPurchaseResponse response, long nativePtr) {
        NativeLine.print("InAppPurchaseManager.updateNative", iapResponseType, response, nativePtr);
    }
}
