/*
 * Makes HTTP requests in two separate ways that share one object. download and load run fetch and
 * send on the AsyncTask thread pool using HttpURLConnection, apply the FeedRequest cache rules
 * through CacheManager, follow redirects by hand, and post one HttpCallback method to the main
 * thread. The AsyncTask path (execute or executeWithRedirectResolution) copies the POST flag,
 * parameters and headers into a new SimpleHttpClient and reports to an AsyncHttpDownloaderCallback
 * in onPostExecute, then clears its per-run state. cancel sets a flag that both paths check.
 */
package com.lanmetra.util.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.lanmetra.util.CacheManager;
import com.lanmetra.util.HeaderRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The task parameter is the URL string and the result is the response body. As the client's
 * listener, this class forwards progress from the read loop.
 */
public class AsyncHttpDownloader extends AsyncTask<String, Boolean, byte[]> implements SimpleHttpClient.SimpleHttpClientListener {

    /**
     * Receives results on the AsyncTask path. Reset sets it to null after each run, so a reused
     * instance has no handler.
     */
    private AsyncHttpDownloaderCallback handler;
    private Boolean isPost;
    private List<NameValuePair> parameters;
    private List<NameValuePair> headers;
    /**
     * Set in doInBackground, including for OutOfMemoryError, and read on the main thread in
     * onPostExecute.
     */
    private Throwable raisedException;
    /**
     * When set, the AsyncTask path streams the body to this file, and doInBackground returns null
     * bytes instead of data.
     */
    private File destinationFile;

    /**
     * Created for each run, so that cancel can stop that run's read loop.
     */
    private SimpleHttpClient httpClient;
    /**
     * Read on the main thread by both paths. On the executor path it is checked only when the
     * result is delivered, not while the request runs.
     */
    private boolean wasCanceled;

    private static final String TAG = "AsyncHttpDownloader";
    /**
     * Applied separately to connecting and to each read, so a slow response can take longer than
     * 30 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;
    /**
     * send checks redirects >= 10 before following, so ten hops are followed and an eleventh
     * redirect response throws IOException.
     */
    private static final int MAX_REDIRECTS = 10;

    /**
     * Used only by the download and load path; the AsyncTask path reports through handler instead.
     */
    private HttpCallback httpCallback;

    /**
     * A downloader that makes its requests with {@link #download} and {@link #load} over
     * HttpURLConnection and reports to the callback on the main thread.
     */
    public AsyncHttpDownloader(HttpCallback callback) {
        // The cast picks the AsyncHttpDownloaderCallback constructor, since a bare null would
        // match both constructors. That constructor runs Reset, so handler stays null here.
        this((AsyncHttpDownloaderCallback) null);
        this.httpCallback = callback;
    }

    /**
     * Uses no destination file and a new FeedRequest, with cache rules enabled.
     */
    public void download(String url) {
        download(url, null, new FeedRequest());
    }

    /**
     * Requests the url with the request's method, body and headers, following the request's cache
     * rules. When destinationFile is set the body is also written to it.
     */
    public void download(String url, File destinationFile, FeedRequest request) {
        start(url, destinationFile, request, true);
    }

    /**
     * Sends the request to the network without the cache, as uploads need.
     */
    public void load(String url, File destinationFile, FeedRequest request) {
        start(url, destinationFile, request, false);
    }

    /**
     * Replaces a null request with a new FeedRequest. The Handler is bound to the main looper, so
     * the callback runs on the main thread whatever thread calls this.
     */
    private void start(final String url, final File destinationFile, FeedRequest request, final boolean useCacheRules) {
        final FeedRequest options = request != null ? request : new FeedRequest();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable result = fetch(url, destinationFile, options, useCacheRules);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation does not stop the network work. It only swaps the finished
                        // result for onCancelled when the result is delivered.
                        if (wasCanceled) {
                            httpCallback.onCancelled();
                        } else {
                            result.run();
                        }
                    }
                });
            }
        });
    }

    // Runs on a background thread; returns the call of the callback that reports the outcome.
    private Runnable fetch(String url, File destinationFile, FeedRequest request, boolean useCacheRules) {
        // With no explicit method, a body or postData makes it POST, otherwise GET.
        String method = request.method;
        if (method == null) {
            method = (request.body != null || request.postData != null) ? "POST" : "GET";
        }
        // The cache applies only through download and only when all four flags are true; load
        // always sends false.
        boolean httpCache = useCacheRules && request.cacheable && request.cacheEnabled && request.allowCache;

        // forceCache answers from the cache even on a miss, reporting null data with status 0.
        // cacheWhenAvailable answers only on a hit and otherwise goes on to the network.
        if (httpCache && (request.forceCache || request.cacheWhenAvailable)) {
            byte[] cached = CacheManager.INSTANCE.getCachedBytes(url, method);
            if (cached != null || request.forceCache) {
                return responseOf(cached, cached != null ? HttpURLConnection.HTTP_OK : 0, null, true, false);
            }
        }

        Exception failure = null;
        // Only exceptions cause a retry; an HTTP error status returns normally from send. With
        // retryOnFailure there are two attempts, otherwise one.
        int attempts = request.retryOnFailure ? 2 : 1;
        for (int i = 0; i < attempts; i++) {
            try {
                return send(url, destinationFile, request, method, httpCache);
            } catch (Exception e) {
                Log.w(TAG, "Request failed: " + url, e);
                failure = e;
            }
        }

        // After every attempt has failed, a cached copy is delivered with fromCacheOnError set to
        // true, so the caller can tell it is stale.
        if (httpCache && request.useCache) {
            byte[] cached = CacheManager.INSTANCE.getCachedBytes(url, method);
            if (cached != null) {
                return responseOf(cached, HttpURLConnection.HTTP_OK, null, true, true);
            }
        }

        // This point is reached only when every attempt threw, so failure holds the last
        // exception. It is copied into a final variable for the anonymous Runnable.
        final Exception error = failure;
        return new Runnable() {
            @Override
            public void run() {
                httpCallback.onError(error);
            }
        };
    }

    private Runnable send(String url, File destinationFile, FeedRequest request, String method, boolean httpCache) throws IOException {
        // body wins over postData when both are set.
        byte[] body = request.body != null ? request.body : request.postData;
        // location follows the redirect chain, while url stays the original and is used as the key
        // for every cache and redirect lookup.
        String location = url;

        for (int redirects = 0; ; redirects++) {
            // A new connection is opened for each hop. The finally block disconnects it on return,
            // on throw and on continue.
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            try {
                // Automatic following is turned off, so each 3xx reaches the loop below. The loop
                // can then hand non-http schemes to onRedirect, record hops and change the method.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // HttpURLConnection's own response cache is used only when the cache rules apply
                // and loadExpires is set.
                connection.setUseCaches(httpCache && request.loadExpires);
                connection.setRequestMethod(method);

                Map<String, String> requestHeaders = HeaderRegistry.buildHeaders(request);
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        // Header entries with a null name or value are skipped rather than sent.
                        if (header.getKey() != null && header.getValue() != null) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                // Set after the registry headers, so it replaces any Content-Type the registry
                // supplied.
                if (request.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                }
                // A refresh forces revalidation and, when an ETag is stored for the original url,
                // sends If-None-Match, so the server can answer 304.
                if (request.isRefresh) {
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    String etag = httpCache ? CacheManager.INSTANCE.getEtag(url, method) : null;
                    if (etag != null) {
                        connection.setRequestProperty("If-None-Match", etag);
                    }
                }
                // The body is written only for methods other than GET and HEAD, and setDoOutput
                // must come before getOutputStream.
                if (body != null && !"GET".equals(method) && !"HEAD".equals(method)) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }

                // Sends the request and waits for the status. Error statuses such as 404 do not
                // throw here.
                int status = connection.getResponseCode();
                // The map ignores case, so a lowercase location header still matches the lookup
                // below.
                Map<String, String> responseHeaders = readHeaders(connection);

                String redirect = responseHeaders.get("Location");
                // Any 3xx except 304 that has a Location counts as a redirect. A 3xx without
                // Location falls through and is delivered as an ordinary response.
                if (status >= 300 && status < 400 && status != HttpURLConnection.HTTP_NOT_MODIFIED && redirect != null) {
                    String scheme = Uri.parse(redirect).getScheme();
                    // An absolute Location with a scheme other than http or https ends the request
                    // and is passed raw to onRedirect. A relative Location has no scheme and is
                    // resolved below.
                    if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        final String target = redirect;
                        return new Runnable() {
                            @Override
                            public void run() {
                                httpCallback.onRedirect(target);
                            }
                        };
                    }
                    // Counts hops before following; see MAX_REDIRECTS for the limit.
                    if (redirects >= MAX_REDIRECTS) {
                        throw new IOException("Too many redirects: " + url);
                    }
                    location = new URL(new URL(location), redirect).toString();
                    // Each hop is recorded under the original url, not under the previous hop.
                    CacheManager.INSTANCE.putRedirect(url, location);
                    // 303 always becomes a GET without a body. 301 and 302 do so only for POST,
                    // and 307 and 308 keep the method and body. Example: a PUT answered with 302
                    // stays a PUT with its body.
                    if (status == HttpURLConnection.HTTP_SEE_OTHER || ("POST".equals(method) && status != 307 && status != 308)) {
                        method = "GET";
                        body = null;
                    }
                    continue;
                }

                // A 304 returns the cached bytes for the original url and the current method,
                // which can be null if nothing is cached, along with the 304 response headers.
                if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    final byte[] cached = CacheManager.INSTANCE.getCachedBytes(url, method);
                    final Map<String, String> headers = responseHeaders;
                    return new Runnable() {
                        @Override
                        public void run() {
                            httpCallback.onNotModified(cached, headers);
                        }
                    };
                }

                byte[] data = readBody(connection, status, method);
                // The file is written for any status that has a body, including error bodies. HEAD
                // or an empty error stream leaves the file untouched.
                if (destinationFile != null && data != null) {
                    OutputStream out = new FileOutputStream(destinationFile);
                    out.write(data);
                    out.close();
                }
                // The status is passed through as received, so 4xx and 5xx responses reach
                // onResponse, not onError.
                return responseOf(data, status, responseHeaders, false, false);
            } finally {
                // Runs for every hop, including hops left by continue.
                connection.disconnect();
            }
        }
    }

    /**
     * The status line comes back under a null key and is skipped. Repeated fields are joined with
     * ", ", for example two Set-Cookie values become one string.
     */
    private static Map<String, String> readHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null && field.getValue() != null && !field.getValue().isEmpty()) {
                headers.put(field.getKey(), TextUtils.join(", ", field.getValue()));
            }
        }
        return headers;
    }

    /**
     * Reads the whole body into memory. HEAD returns null, and so does an error status whose error
     * stream is null.
     */
    private static byte[] readBody(HttpURLConnection connection, int status, String method) throws IOException {
        if ("HEAD".equals(method)) {
            return null;
        }
        // Statuses of 400 or more must be read from the error stream, because getInputStream
        // throws for them.
        InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Captures the arguments, so the callback can run later on the main thread.
     */
    private Runnable responseOf(final byte[] data, final int status, final Map<String, String> headers, final boolean fromCache, final boolean fromCacheOnError) {
        return new Runnable() {
            @Override
            public void run() {
                httpCallback.onResponse(data, status, headers, fromCache, fromCacheOnError);
            }
        };
    }

    /**
     * Reset clears handler, so the handler must be assigned after it.
     */
    public AsyncHttpDownloader(AsyncHttpDownloaderCallback theHandler) {
        isPost = false;
        raisedException = null;
        handler = null;
        httpClient = null;
        wasCanceled = false;
        Reset();
        this.handler = theHandler;
    }

    /**
     * Like the parameters and headers below, this applies to the next execute only, because
     * onPostExecute calls Reset.
     */
    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    public void AddPostParameter(BasicNameValuePair parameter) {
        parameters.add(parameter);
    }

    public void SetHeader(BasicNameValuePair header) {
        headers.add(header);
    }

    /**
     * Sets the flag for both paths. SimpleHttpClient then stops after its current buffer, but the
     * connection is not aborted.
     */
    public void cancel() {
        wasCanceled = true;
        if (httpClient != null) {
            httpClient.cancel();
        }
    }

    /**
     * Resolves redirects first, then executes this task with the result. An AsyncTask can be
     * executed only once, so calling this twice on one instance throws IllegalStateException.
     */
    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url) {
        // Keep a reference to the downloader so we can call execute with the resolved uri in the
        // callback
        final AsyncHttpDownloader downloader = this;
        HttpRedirectResolverCallback callback = new HttpRedirectResolverCallback() {
            @Override
            public void UriResolved(Uri uri) {
                // The resolver yields null on error, timeout or cancellation. In that case the
                // original url is fetched unchanged.
                downloader.execute(uri != null ? uri.toString() : url);
            }
        };
        resolveUrlRedirects(context, url, callback);
        return this;
    }

    /**
     * Sets the file before resolution starts, so the run that follows writes to the file instead
     * of returning bytes.
     */
    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url, File destinationFile) {
        this.destinationFile = destinationFile;
        return executeWithRedirectResolution(context, url);

    }

    @Override
    public void onProgressChanged(long bytesComplete, long totalBytes) {
        // Called from the read loop inside doInBackground, so the handler's progress method runs
        // on the background thread, not the main thread.
        handler.HandleProgressChanged(bytesComplete, totalBytes);
    }

    /**
     * Clears every per-run setting, including handler, so each run needs new parameters and
     * headers.
     */
    private void Reset() {
        isPost = false;
        raisedException = null;
        handler = null;

        parameters = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();

        destinationFile = null;

        httpClient = null;
        wasCanceled = false;
    }

    /**
     * Only params[0] is used. OutOfMemoryError is caught on its own because it is not an
     * Exception, and either failure is kept for onPostExecute.
     */
    @Override
    protected byte[] doInBackground(String... params) {
        byte[] result = null;
        try {
            result = getBinaryHttpRequestContents(params[0]);
        } catch (OutOfMemoryError e) {
            raisedException = e;
        } catch (Exception e) {
            raisedException = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(byte[] locationData) {

        // Cancellation takes priority over any result. A file download that succeeds calls the
        // no-argument Handle, because it has no bytes to pass.
        if (wasCanceled) {
            handler.HandleCancelComplete();
        } else if (destinationFile != null && locationData == null && raisedException == null) {
            handler.Handle();
        } else if (locationData != null) {
            handler.Handle(locationData);
        }

        // Reported after any data callback. A failed file download therefore gets only
        // HandleException, since it has neither data nor success.
        if (raisedException != null && !wasCanceled) {
            Exception wrappedException = new Exception(raisedException);
            handler.HandleException(wrappedException);
        }

        // Clears state only after the handler has been called, because the calls above depend on
        // it.
        Reset();
    }

    /**
     * A new SimpleHttpClient is built for each run, and the POST flag, parameters and headers are
     * copied into it in their current order.
     */
    private byte[] getBinaryHttpRequestContents(String urlString)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        byte[] result = null;

        httpClient = new SimpleHttpClient(this);
        httpClient.setIsPost(isPost);
        for (int i = 0; i < parameters.size(); i++) {
            httpClient.addPostParameter(parameters.get(i));
        }
        for (int i = 0; i < headers.size(); i++) {
            httpClient.setHeader(headers.get(i));
        }

        // The file path returns null and leaves the client's lists in place. The bytes path
        // releases them after reading.
        if (destinationFile != null) {
            httpClient.writeHttpRequestToFile(urlString, destinationFile);
        } else {
            result = httpClient.getBytesFromHttpRequest(urlString);
            httpClient.releaseResources();
        }

        return result;
    }

    /**
     * Creates a WebView only to read its default user agent, which must happen on the main thread.
     * The resolver then sends its HEAD requests with that user agent.
     */
    private void resolveUrlRedirects(Context context, String url, HttpRedirectResolverCallback callback) {
        WebView webview = new WebView(context);
        String userAgent = webview.getSettings().getUserAgentString();
        HttpRedirectResolver resolver = new HttpRedirectResolver(userAgent, callback);
        resolver.execute(Uri.parse(url));
    }

}
