/*
 * Runs HTTP requests through HttpURLConnection and turns each result or failure into an
 * HttpResponse carrying a numeric code. process submits a callable built from this processor and
 * the request to a shared cached thread pool. It records the Future under the caller's request id
 * and blocks for the result. cancel marks an id cancelled and interrupts its futures, and reuse
 * clears that mark. process_via_future performs one request: it picks a proxy, installs an SSL
 * context built from the configured certificate, and hands off to downloadData, which sends
 * method, headers and body and reads a response capped at MAX_DATA_SIZE.
 */
package com.zenbevio.httplib;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Http processor implements basic logic for processing Http request.
 */
final class HttpRequestProcessor {

    /**
     * Log tag for every message written by the processor.
     */
    private final static String TAG = "HttpRequestProcessor";

    // Max size of remote file to upload (1 MB).
    public static final int MAX_UPLOAD_FILE_SIZE = 1024 * 1024;

    // Max Data size of downloading file(1 MB).
    public static final int MAX_DATA_SIZE = 1024 * 1024;

    // Empty byte array needed for some errors.
    private static final byte[] EMPTY_CONTENT = "".getBytes();

    /**
     * Created eagerly at class load, so the cookie setup in the constructor runs the first time
     * the class is used.
     */
    private static final HttpRequestProcessor sInstance = new HttpRequestProcessor();

    /**
     * Built lazily by getSslContext and cached until resetSslContext; null means none has been
     * built yet or no certificate was available.
     */
    private SSLContext mSslContext = null;

    /**
     * The cached pool creates threads on demand and reuses idle ones, so concurrent process calls
     * each get a worker instead of queueing.
     */
    private static ExecutorService sExecutorService = Executors.newCachedThreadPool();

    /**
     * Maps a request id to the futures currently running for it; several process calls may share
     * one id, hence a set. It is touched only under the instance lock.
     */
    private final Map<Integer, Set<Future<HttpResponse>>> mFutures = new HashMap<>();

    /**
     * Per-id cancellation flags, set by cancel and cleared only by reuse; a missing entry means
     * not cancelled.
     */
    private final Map<Integer, Boolean> mCancelled = new HashMap<>();

    /**
     * Private constructor.
     * Sets up CookieManager if it is available.
     */
    private HttpRequestProcessor() {
        if ( HttpRequestProcessorPropertiesHolder.getProperties().isCookieManagerAvail() ) {
            setupCookieManager();
        }
    }

    /**
     * Proxy URI schemes treated as SOCKS; any other scheme, including the http default, gives an
     * HTTP proxy.
     */
    private static final String[] mSocksProxyServerSchemes = new String[] {"socks4", "socks4a", "socks5", "socks5h"};

    /**
     * Get instance of {@link HttpRequestProcessor}
     */
    public static HttpRequestProcessor getInstance() {
        return sInstance;
    }

    /**
     * Setup {@link CookieManager}.
     */
    private static void setupCookieManager() {
        // Installs a process-wide default handler, so every HttpURLConnection in the app shares
        // this cookie store.
        CookieHandler.setDefault(new CookieManager());
    }

    Proxy getProxy(HttpRequest request){

        if ( !Utils.isEmpty(request.mHttpProxyServer) )
        {
            try {
                URI uri = new URI(request.mHttpProxyServer);
                if (Utils.isEmpty(uri.getScheme())) {
                    uri = new URI("http://" + request.mHttpProxyServer);
                }
                // The port always comes from mHttpProxyPort; a port written into the proxy string
                // is ignored.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(uri.getHost(), request.mHttpProxyPort);
                String scheme = uri.getScheme();
                if (Arrays.asList(mSocksProxyServerSchemes).contains(scheme)) {
                    return new Proxy(Proxy.Type.SOCKS, inetSocketAddress);
                } else {
                    return new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                }
            }catch (URISyntaxException ex){
                Log.e(TAG, "Exception occurred: "+ ex.getMessage());
            }
        }
        return Proxy.NO_PROXY;
    }


    /**
     * Finds content of opened {@code connection}.
     *
     * @return Content. Returns {@code null} if content is too large.
     */
    private byte[] getContent(final HttpURLConnection connection)
            throws IOException {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = connection.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // getContentLength is -1 when the length is unknown, so this check catches only a
            // declared oversize; for example, 2097152 bytes exceeds 1048576 and returns null
            // before any read. The copy below enforces the limit for undeclared lengths.
            if (connection.getContentLength() > MAX_DATA_SIZE) {
                // Content-Length is set and it exceeds max size.
                connection.disconnect();
                return null;
            }
            if (! Utils.copyNoMoreThan(
                    bufferedInputStream,
                    byteArrayOutputStream,
                    MAX_DATA_SIZE
            )) {
                // Input content is larger than the max size.
                connection.disconnect();
                return null;
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            Utils.close(byteArrayOutputStream);
            // Closing in finally releases the response stream on every path, including the early
            // null returns.
            Utils.close(bufferedInputStream, inputStream);
        }
    }

    /**
     * Downloads data from {@code connection} and stores it in {@link HttpResponse}.
     */
    private HttpResponse downloadData(HttpURLConnection connection,
                                      HttpRequest httpRequest) throws IOException{

        // Caller headers go first, so for GET and DELETE the "Connection: close" set below
        // replaces any caller value, while a caller User-Agent replaces the one set in
        // process_via_future.
        for (Map.Entry<String, String> requestParam : httpRequest.mHeaders.entrySet()) {
            connection.setRequestProperty(requestParam.getKey(), requestParam.getValue());
        }

        int responseCode;
        // Request type codes: 0 GET, 1 POST, 2 PUT, 3 DELETE; any other value returns 10001
        // without sending anything.
        switch ( httpRequest.mRequestType ) {
            case 0: // GET
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "close");
                break;
            case 1: // POST
            case 2: // PUT
                if ( httpRequest.mRequestType == 1 ) {
                    connection.setRequestMethod("POST");
                }
                else {
                    connection.setRequestMethod("PUT");
                }
                String contentBody = httpRequest.mParamsList;
                // Without a body or explicit Content-Type the params are sent form-encoded; otherwise the body is sent.
                if (Utils.isEmpty(httpRequest.mBody) && !httpRequest.mHeaders.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    contentBody = httpRequest.mBody;
                    // If the caller supplies a Content-Type but no body, this branch sends the
                    // empty body rather than the params. A body sent without a caller Content-Type
                    // is labelled text/xml.
                    if ( !httpRequest.mHeaders.containsKey("Content-Type") )
                        connection.setRequestProperty("Content-Type", "text/xml");
                }

                // Prepare POST parameters.
                connection.setDoOutput(true);
                // The declared length is the encoded byte count, not the character count, so a
                // multi-byte character such as "é" counts as two bytes and Content-Length matches
                // what is written.
                byte[] contentBytes = contentBody.getBytes();
                // Must be set before getOutputStream; the body is then streamed with a fixed
                // Content-Length instead of being buffered by the connection.
                connection.setFixedLengthStreamingMode(contentBytes.length);
                OutputStream output = null;
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    output = connection.getOutputStream();
                    bufferedOutputStream = new BufferedOutputStream(output);
                    bufferedOutputStream.write(contentBytes);
                }
                finally {
                    Utils.close(bufferedOutputStream, output);
                }

                break;
            case 3: // DELETE
                connection.setRequestMethod("DELETE");
                connection.setRequestProperty("Connection", "close");
                break;
            default:
                return new HttpResponse(10001);
        }

        // Sends the request if needed and reads the status line; redirects have already been
        // followed here.
        responseCode = connection.getResponseCode();
        // If response code is error
        if (responseCode >= 400) {
            // Any 4xx or 5xx status returns empty content without reading the body.
            return new HttpResponse(responseCode, EMPTY_CONTENT);
        }

        byte[] content = getContent(connection);
        // If content is not set.
        if (content == null) {
            // Null means the body exceeded MAX_DATA_SIZE.
            return new HttpResponse(10005);
        }

        String mimeType = connection.getContentType();
        // Success codes other than 200, such as 204, keep the body but drop the MIME type.
        if (200 != responseCode) {
            return new HttpResponse(responseCode, content);
        }
        return new HttpResponse(responseCode, mimeType, content);
    }

    /**
     * Retrieves {@link SSLContext} from certificate requested by
     * {@link HttpRequestProcessorPropertiesHolder}.
     */
    private SSLContext getSslContext() {
        // A context built earlier is reused until resetSslContext clears it.
        if (mSslContext != null) {
            return mSslContext;
        }
        InputStream caInput = null;
        try {
            caInput = HttpRequestProcessorPropertiesHolder.getProperties().getCertFile();
            // The labelled block lets a missing certificate skip straight to cleanup; the result
            // stays null and the caller keeps the default socket factory.
            scope: {
                if (null == caInput) {
                    break scope;
                }
                BufferedInputStream bufferedCertificateStream = null;
                try {
                    bufferedCertificateStream = new BufferedInputStream(caInput);

                    // Generate the CA Certificate from the certificate file
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = cf.generateCertificate(bufferedCertificateStream);

                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keystore = KeyStore.getInstance(keyStoreType);
                    // Loading with nulls creates an empty keystore, which must be initialised
                    // before setCertificateEntry can add the single CA.
                    keystore.load(null, null);
                    keystore.setCertificateEntry("ca", ca);

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keystore);

                    // Create an SSLContext that uses our TrustManager
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);
                    mSslContext = context;
                }
                finally {
                    Utils.close(bufferedCertificateStream);
                }
            }
        } catch (IOException | KeyManagementException | NoSuchAlgorithmException |
                CertificateException | KeyStoreException ex ) {
               // On failure mSslContext stays null, so the next HTTPS request tries to build it
               // again.
               Log.e(TAG, "Exception occurred: "+ ex.getMessage());
        }
        finally {
            // The certificate stream from the properties is closed here whether or not parsing
            // succeeded.
            Utils.close(caInput);
        }
        return mSslContext;
    }

    /**
     * Resets internal {@link SSLContext}.
     */
    void resetSslContext() {
        // The next HTTPS request rebuilds the context from whatever certificate the properties
        // supply then.
        mSslContext = null;
    }

    /**
     * Processes a request {@link HttpRequest}.
     * Downloads remote file and returns {@link HttpResponse}.
     * This call will be executed synchronously.
     *
     * @param request request to process
     */
    public HttpResponse process_via_future(final HttpRequest request) {
        try {
            URL url = new URL(request.mUrl);
            URLConnection connection = url.openConnection(getProxy(request));

            // URLs whose protocol opens a non-HTTP connection, such as file:, return 10003 before
            // anything is sent.
            if (!(connection instanceof HttpURLConnection)) {
                return new HttpResponse(10003);
            }

            HttpURLConnection urlConnection = (HttpURLConnection) connection;

            // Setup request parameters.
            urlConnection.setConnectTimeout(request.mConnectionTimeout);
            urlConnection.setReadTimeout(request.mReadTimeout);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect comes back as a 3xx response.
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("User-Agent", request.mUserAgent);

            // Setup https edge case.
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                // With no configured certificate the connection keeps the default socket factory
                // and system trust.
                SSLContext sslContext = getSslContext();
                if (sslContext != null) {
                    SSLSocketFactory sslSocketFact = sslContext.getSocketFactory();
                    httpsURLConnection.setSSLSocketFactory(sslSocketFact);
                }
            }

            return downloadData(urlConnection, request);
        } catch (UnknownHostException ex) {
            return new HttpResponse(10006);
        } catch (MalformedURLException ex) {
            Log.e(TAG, "Exception occurred: "+ex.getMessage());
            return new HttpResponse(10011);
        } catch (SSLHandshakeException ex) {
            Log.e(TAG, "Exception occurred: "+ ex.getMessage());
            return new HttpResponse(10077);
        } catch (SSLPeerUnverifiedException ex) {
            Log.e(TAG, "Exception occurred: "+ ex.getMessage());
            return new HttpResponse(10077);
        } catch (SocketTimeoutException ex) {
            Log.e(TAG, "Exception occurred: "+ ex.getMessage());
            return new HttpResponse(10028);
        } catch (EOFException ex) {
            Log.e(TAG, "EOFException occurred: "+ ex.getMessage());
            return new HttpResponse(10012);
        } catch (ConnectException ex) {
            Log.e(TAG, "ConnectException occurred: "+ ex.getMessage());
            return new HttpResponse(10100);
        } catch (IOException ex) {
            Log.e(TAG, "IOException occurred: "+ ex.getMessage());
            String message = ex.getMessage();
            // Hostname verification failures arrive as a plain IOException with this message, so
            // the message is matched to give the same 10077 as other TLS failures.
            if ((message != null) && (Pattern.matches("^Hostname '.*' was not verified$", message))) {
                return new HttpResponse(10077);
            }
            return new HttpResponse(10100);
        }
    }

    /**
     * Checks if request with specified {@code requestId} is cancelled.
     *
     * @param requestId Id of request.
     * @return True if request is cancelled. Otherwise, false.
     */
    private boolean isCancelled(final int requestId) {
        Boolean cancelled = mCancelled.get(requestId);
        return (cancelled != null) && cancelled;
    }

    /**
     * Processes a request {@link HttpRequest}.
     * Downloads remote file and returns {@link HttpResponse}.
     * The request runs on the executor and this call waits for its result.
     *
     * @param requestId Id of request.
     * @param request request to process
     */
    public HttpResponse process(final int requestId, final HttpRequest request) {
        Future<HttpResponse> future;
        // Checking the flag and registering the future under one lock means a later cancel always
        // finds this future and interrupts it.
        synchronized (this) {
            if (isCancelled(requestId)) {
                return new HttpResponse(5001);
            }

            future = sExecutorService.submit(new HttpResponseCallable(this, request));
            if (mFutures.get(requestId) == null) {
                mFutures.put(requestId, new HashSet<Future<HttpResponse>>());
            }
            mFutures.get(requestId).add(future);
        }

        try {
            // Blocks outside the lock so cancel and other callers can take the monitor while the
            // request runs.
            HttpResponse response = future.get();
            synchronized (this) {
                // Checked again because a cancel that arrives after the task finished must still
                // turn the result into 5001.
                if (isCancelled(requestId)) {
                    return new HttpResponse(5001);
                }
            }
            return response;
        } catch (InterruptedException ex) {
            Log.e(TAG, "Exception occurred: " + ex.getMessage());
            return new HttpResponse(5001);
        } catch (CancellationException ex) {
            Log.e(TAG, "Exception occurred: " + ex.getMessage());
            return new HttpResponse(5001);
        } catch (ExecutionException ex) {
            Log.e(TAG, "Exception occurred: " + ex.getMessage());
            return new HttpResponse(10050);
        } finally {
            synchronized (this) {
                // Removes the finished future so the set holds only in-flight work; the set itself
                // stays in the map even when it is empty.
                mFutures.get(requestId).remove(future);
            }
        }
    }

    /**
     * Cancels processing request with specified {@code requestId}.
     *
     * @param requestId Id of request to cancel.
     */
    public void cancel(final int requestId) {
        synchronized (this) {
            // The flag is set before interrupting, so any process call for this id that completes
            // afterwards sees it and returns 5001.
            mCancelled.put(requestId, true);
            if (mFutures.get(requestId) != null) {
                for (Future<HttpResponse> future : mFutures.get(requestId)) {
                    // cancel(true) interrupts the worker thread if the task is running and stops a
                    // task that has not started yet.
                    future.cancel(true);
                }
            }
        }
    }

    /**
     * Reuses a request id. Needed for reusing old requests after cancelling.
     *
     * @param requestId Id of request to reuse.
     */
    public void reuse(final int requestId) {
        synchronized (this) {
            // Without this, every later process call with this id returns 5001 immediately.
            mCancelled.remove(requestId);
        }
    }
}
