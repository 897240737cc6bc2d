package com.zenbevio.httplib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Settings of HttpRequestProcessor: the cookie manager is used, and HTTPS trusts the system CAs
 * until a CA certificate is set.
 */
final class HttpRequestProcessorPropertiesHolder {
    private static final HttpRequestProcessorPropertiesHolder sProperties = new HttpRequestProcessorPropertiesHolder();

    private byte[] mCertFile;

    static HttpRequestProcessorPropertiesHolder getProperties() {
        return sProperties;
    }

    boolean isCookieManagerAvail() {
        return true;
    }

    /**
     * The CA certificate as a new stream, or null when none is set.
     */
    InputStream getCertFile() {
        return mCertFile == null ? null : new ByteArrayInputStream(mCertFile);
    }

    void setCertFile(byte[] certFile) {
        mCertFile = certFile;
    }
}
