package com.zenbevio.httplib;

import java.util.concurrent.Callable;

/**
 * Runs one request on HttpRequestProcessor's executor.
 */
final class HttpResponseCallable implements Callable<HttpResponse> {
    private final HttpRequestProcessor mProcessor;
    private final HttpRequest mRequest;

    HttpResponseCallable(HttpRequestProcessor processor, HttpRequest request) {
        mProcessor = processor;
        mRequest = request;
    }

    @Override
    public HttpResponse call() {
        return mProcessor.process_via_future(mRequest);
    }
}
