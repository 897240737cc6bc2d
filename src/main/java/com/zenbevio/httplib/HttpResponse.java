package com.zenbevio.httplib;

/**
 * The result of one request: an HTTP status or one of HttpRequestProcessor's error codes, with the
 * content and its MIME type when there are any.
 */
final class HttpResponse {
    public int mCode;
    public String mMimeType;
    public byte[] mContent;

    HttpResponse(int code) {
        mCode = code;
    }

    HttpResponse(int code, byte[] content) {
        mCode = code;
        mContent = content;
    }

    HttpResponse(int code, String mimeType, byte[] content) {
        mCode = code;
        mMimeType = mimeType;
        mContent = content;
    }
}
