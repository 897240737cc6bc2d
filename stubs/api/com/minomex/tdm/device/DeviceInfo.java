// Stand-in for the TDM SDK's device-info answer: a status (0 or 1 = a value, else none) and the value.
package com.minomex.tdm.device;

public class DeviceInfo {
    public int status;
    public Object value;

    public DeviceInfo(int status, Object value) {
        this.status = status;
        this.value = value;
    }
}
