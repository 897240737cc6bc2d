// Stand-in for Login with Amazon's request context: holds the screen's authorization listener. There is
// no Amazon sign-in page to come back from, so a pending authorization is answered onCancel on resume.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {

    private AuthorizeListener listener;
    private boolean pending;

    private RequestContext() {
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void onResume() {
        if (pending && listener != null) {
            pending = false;
            listener.onCancel(new AuthCancellation());
        }
    }
}
