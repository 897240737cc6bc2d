// Stand-in for a vendor extension plugin ("Host"): echo hands the JSON argument back.
package com.syrotro.gcloud.msdk.extend;

import host.ProxyLine;

public class HostExtend {
    public HostExtend(String extInfo) {
        ProxyLine.print("HostExtend", extInfo);
    }

    public String echo(String json, String ext) {
        ProxyLine.print("echo", json, ext);
        return json;
    }
}
