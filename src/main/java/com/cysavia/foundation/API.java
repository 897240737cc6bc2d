/*
 * A Java front end to a native library that is loaded when the class is initialised. Callers
 * assemble an immutable Request with Request.Builder and pass the object to native code through
 * send. subscribe registers a SubscriptionHandler for a resource and returns an opaque context,
 * which unsubscribe later takes back. init forwards the environment, game name, tool versions and
 * Context to nativeInit. The two ByteBuffer fields are not read or written by any Java method
 * here.
 */
package com.cysavia.foundation;

import android.content.Context;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class API {

    static {
        // If the library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("RiotGamesApi");
    }

    /**
     * Request.Builder.method turns a constant into its upper-case name, so NONE is sent as the
     * string "NONE".
     */
    public enum Method {
        NONE,
        DELETE,
        GET,
        HEAD,
        OPTIONS,
        PATCH,
        POST,
        PUT,
    }

    /**
     * The kind of change reported to a SubscriptionHandler for a resource.
     */
    public enum EventType {
        NONE,
        CREATE,
        UPDATE,
        DELETE,
    }

    public interface SubscriptionHandler {
        void OnSubscriptionUpdated(String resource, EventType event, Object data);
    }

    /**
     * Has getters only and no setters; the maps are taken from the builder by reference, not
     * copied.
     */
    public static class Request {
        private String resource;
        private String method;
        private Map<String, Object> headers;
        private Map<String, java.util.List<Object>> params;
        private String body;
        private String bodyContentType;

        public String getBody() {
            return body;
        }

        public String getBodyContentType() {
            return bodyContentType;
        }

        public Map<String, Object> getHeaders() {
            return headers;
        }

        public String getMethod() {
            return method;
        }

        public Map<String, java.util.List<Object>> getParams() {
            return params;
        }

        public String getResource() {
            return resource;
        }

        /**
         * Any field may be null, because Builder.build checks nothing.
         */
        protected Request(String resource,
                          String method,
                          Map<String, Object> headers,
                          Map<String, java.util.List<Object>> params,
                          String body,
                          String bodyContentType) {
            this.resource = resource;
            this.method = method;
            this.headers = headers;
            this.params = params;
            this.body = body;
            this.bodyContentType = bodyContentType;
        }

        public static class Builder {
            private Map<String, Object> headers;
            private String method;
            private Map<String, java.util.List<Object>> params;
            private String resource;
            private String body;
            private String bodyContentType;

            /**
             * The only body setter, so the body and its content type are always set together.
             */
            public API.Request.Builder bodyJSON(String json) {
                this.body = json;
                this.bodyContentType = "application/json";
                return this;
            }

            /**
             * The map is created on first use, so headers stays null if this is never called; a
             * null value removes the key instead of storing it.
             */
            public API.Request.Builder header(String key, Object value) {
                if (headers == null) {
                    headers = new HashMap<>();
                }
                if (value == null) {
                    headers.remove(key);
                } else {
                    headers.put(key, value);
                }
                return this;
            }

            public API.Request.Builder method(Method method) {
                // Example: Method.POST gives "POST".
                this.method = method.name().toUpperCase();
                return this;
            }

            /**
             * The string is stored as given, with no case change.
             */
            public API.Request.Builder methodString(String method) {
                this.method = method;
                return this;
            }

            /**
             * Appends to the key's list, so param("id",1).param("id",2) gives {"id":[1,2]}; unlike
             * header, a null value is added as an element.
             */
            public API.Request.Builder param(String key, Object value) {
                if (params == null) {
                    params = new HashMap<>();
                }
                java.util.List<Object> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    params.put(key, values);
                }
                values.add(value);
                return this;
            }

            /**
             * Replaces the key's whole list with the caller's list; a later param call for the
             * same key adds into that same list object.
             */
            public API.Request.Builder paramSet(String key, List<Object> value) {
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(key, value);
                return this;
            }

            /**
             * Replaces the entire map and discards earlier param or paramSet calls; later param
             * calls write into the map passed here.
             */
            public API.Request.Builder params(Map<String, List<Object>> params) {
                this.params = params;
                return this;
            }

            public API.Request.Builder resource(String resource) {
                this.resource = resource;
                return this;
            }

            /**
             * Calling build again, or calling setters after build, shares the same header and
             * param maps with requests already built.
             */
            public API.Request build() {
                return new API.Request(resource,
                        method,
                        headers,
                        params,
                        body,
                        bodyContentType);
            }

        }
    }

    public static class ApiException extends Exception {

        private int code;
        private String details;

        public ApiException(int code, String details) {
            // Message format example: code 404 and details "not found" give "404: not found".
            super(code + ": " + details);
            this.code = code;
            this.details = details;
        }

        public int getCode() {
            return code;
        }

        public String getDetails() {
            return details;
        }

    }

    private ByteBuffer nativeAPI;
    private ByteBuffer nativeHostAPI;

    /**
     * Initialize the native api.
     */
    public void init(String environment, String gameName, Map<String, String> toolVersions, Context context) {
        nativeInit(environment, gameName, toolVersions, context);
    }

    /**
     * Send a request to the api.
     * @param request The request to send to the api
     *
     * @return The response to the request
     */
    public Object send(API.Request request) {
        // The Java signature does not fix the result's type; it is whatever nativeSend returns.
        return nativeSend(request);
    }

    /**
     * Subscribe to changes on a specific resource.
     * @param resource The resource to subscribe to
     * @param handler The handler to use when change events cause the resource to be updated
     *
     * @return Context that can later be used to unsubscribe
     */
    public Object subscribe(String resource, API.SubscriptionHandler handler) {
        return nativeSubscribe(resource, handler);
    }

    /**
     * Unsubscribe the handler to the specific resource that was previously subscribed.
     * @param subscribeContext The context used that was originally returned from subscribe
     */
    public void unsubscribe(Object subscribeContext) {
        nativeUnsubscribe(subscribeContext);
    }

    private native Object nativeSend(API.Request request);
    private native Object nativeSubscribe(String resource, API.SubscriptionHandler handler);
    private native void nativeUnsubscribe(Object subscribeContext);
    /**
     * nativeInit is public and can be called directly, bypassing init; nativeDestroy has no Java
     * wrapper.
     */
    public native void nativeInit(String environment, String gameName, Map<String, String> toolVersions, Context context);
    public native void nativeDestroy();
}
