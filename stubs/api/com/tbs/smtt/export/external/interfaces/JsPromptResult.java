// Stand-in for the X5 web engine's JsPromptResult (com.tbs.smtt): hands on to android.webkit.JsPromptResult.
package com.tbs.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
    }

    public void confirm(String value) {
        ((android.webkit.JsPromptResult) result).confirm(value);
    }
}
