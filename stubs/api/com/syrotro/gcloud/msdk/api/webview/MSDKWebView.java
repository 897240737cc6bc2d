// Stand-in for the SDK's MSDKWebView API (its methods are native and reached from the engine, not from Java); the parent
// of MSDKPlatform's nested facade.
package com.syrotro.gcloud.msdk.api.webview;

public class MSDKWebView {
}
