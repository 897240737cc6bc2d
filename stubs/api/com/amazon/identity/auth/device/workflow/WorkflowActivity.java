// Stand-in for Login with Amazon's workflow activity helper: there is no Amazon service here, so the
// redirect that comes back to the authorization screen is only logged.
package com.amazon.identity.auth.device.workflow;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

public class WorkflowActivity {

    public static void handleResponseUri(Uri uri, Activity activity, String tag) {
        Log.d(tag, "handleResponseUri " + uri);
    }
}
