// Stand-in for the X5 web engine's JsResult (com.tbs.smtt): hands on to android.webkit.JsResult.
package com.tbs.smtt.export.external.interfaces;

public class JsResult {
    protected final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
