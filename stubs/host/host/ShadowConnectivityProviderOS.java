// Plays the native connectivity provider behind com.cysavia.connectivity.ConnectivityProviderOS: each update is
// printed as "native ConnectivityProviderOS.updateNetworkConnectivity TYPE PTR".
package host;

import com.cysavia.connectivity.ConnectivityProviderOS;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConnectivityProviderOS.class)
public class ShadowConnectivityProviderOS {
    @Implementation
    public static void updateNetworkConnectivity(int updateType, long connectivityProviderOSPtr) {
        NativeLine.print("ConnectivityProviderOS.updateNetworkConnectivity", updateType, connectivityProviderOSPtr);
    }
}
