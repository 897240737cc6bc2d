// Plays the native side of com.syrotro.gcloud.msdk.api.tools.MSDKTools.getConfig(key, def), the SDK library's
// config lookup: it reads the same assets/MSDKConfig.ini through MSDKPIXINI, def for an unknown key.
package host;

import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MSDKTools.class)
public class ShadowMSDKTools {
    @Implementation
    protected static String getConfig(String key, String def) {
        return MSDKPIXINI.getValue(key, def);
    }
}
