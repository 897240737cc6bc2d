// Stands in for the Facebook SDK's callback manager: hands activity results to the SDK's flows. No Facebook
// screen runs here, so no result is ever pending.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
