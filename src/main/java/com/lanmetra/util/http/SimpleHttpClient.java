/*
 * An Apache DefaultHttpClient that builds a GET, or a POST with a URL-encoded UTF-8 form, from
 * settings gathered beforehand. It streams the response body into a byte array or a file, 4 KB at
 * a time, and reports progress to an optional listener after each chunk. A cancel flag, checked
 * between reads, ends the copy early. Connections go through a single-connection manager that
 * knows the http, https and rtsp schemes.
 */
package com.lanmetra.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class SimpleHttpClient extends DefaultHttpClient implements Serializable {

    public static final String RTSP_PROTOCOL = "rtsp";
    public static final int RTSP_PORT = 554;
    /**
     * 4096 bytes are requested per read.
     */
    private static final int BUFFER_SIZE = 1024 * 4; // 4K
    private static final String TAG = "SimpleHttpClient";

    /**
     * Use this listener to receive up-to-date information about buffer
     */
    public interface SimpleHttpClientListener {

        /**
         * totalBytes is the response entity's declared length, which is negative when the server
         * sends none.
         */
        void onProgressChanged(long bytesComplete, long totalBytes);

    }

    /**
     * Checked only between reads, so setting it does not interrupt a read that is blocked.
     */
    private boolean isCanceled;
    /**
     * Unboxed in getRequest, so setting it to null makes the next request throw
     * NullPointerException.
     */
    private Boolean isPost;
    private List<NameValuePair> parameters;
    private List<NameValuePair> headers;
    private SimpleHttpClientListener listener;

    /**
     * A null listener is allowed and simply receives no progress.
     */
    public SimpleHttpClient(SimpleHttpClientListener listener) {
        this.listener = null;
        isCanceled = false;
        isPost = false;
        parameters = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();

        this.listener = listener;
    }

    public SimpleHttpClient() {
        this(null);
    }

    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    public void addPostParameter(NameValuePair parameter) {
        parameters.add(parameter);
    }

    /**
     * Entries are appended, but request.setHeader replaces an earlier header of the same name. So
     * of two "Accept" entries, the later one is sent.
     */
    public void setHeader(NameValuePair header) {
        headers.add(header);
    }

    /**
     * Applies each pair in list order and returns the same request object it was given.
     */
    public HttpRequestBase setHeaders(HttpRequestBase request, List<NameValuePair> headers) {
        for (int i = 0; i < headers.size(); i++) {
            NameValuePair param = headers.get(i);
            request.setHeader(param.getName(), param.getValue());
        }
        return request;
    }

    /**
     * Takes effect at the next loop check. Bytes already written stay in the output, and the
     * request methods return without error.
     */
    public void cancel() {
        isCanceled = true;
    }

    /**
     * Holds the whole body in memory, and returns whatever was read so far if cancelled. The
     * status is not checked, so an error page comes back as data.
     */
    public byte[] getBytesFromHttpRequest(String urlString)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        writeHttpRequestToOutputStream(urlString, outputStream);
        byte[] result = outputStream.toByteArray();
        outputStream.close();

        return (result);
    }

    /**
     * FileOutputStream creates or truncates the file. The stream is closed even on failure, which
     * can leave a partial file.
     */
    public void writeHttpRequestToFile(String urlString, File file)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            writeHttpRequestToOutputStream(urlString, outputStream);
        } finally {
            outputStream.close();
        }

    }

    public List<Cookie> getCookies() {
        return (getCookieStore().getCookies());
    }

    /**
     * DefaultHttpClient calls this to build its connection manager. SingleClientConnManager holds
     * one connection, so requests through one client must run one after another. rtsp is
     * registered with plain sockets on port 554, and any setup error becomes an AssertionError.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            registry.register(new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT));

            return new SingleClientConnManager(getParams(), registry);
        } catch (Exception exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * Afterwards, adding parameters or headers, or making another request, throws
     * NullPointerException.
     */
    public void releaseResources() {
        parameters = null;
        headers = null;
        listener = null;
    }

    // *********************************** PRIVATE METHODS ***********************************

    private HttpRequestBase getRequest(String urlString)
        throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // POST sends a form body only when parameters exist. GET ignores any added parameters.
        HttpRequestBase request;
        if (isPost) {
            HttpPost post = new HttpPost(urlString);
            request = post;
            if (parameters.size() > 0) {
                post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            }
        } else {
            request = new HttpGet(urlString);
        }

        return request;
    }

    private void updateListener(long totalBufferedBytes, long totalBytes) {
        if (listener != null) {
            listener.onProgressChanged(totalBufferedBytes, totalBytes);
        }
    }

    /**
     * Executes the http request and copies the response body into the given output stream,
     * reporting progress to the listener as data arrives.
     *
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    private void writeHttpRequestToOutputStream(String urlString, OutputStream outputStream)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        HttpRequestBase request = getRequest(urlString);
        request = setHeaders(request, headers);

        // Uses DefaultHttpClient's default handling, and the status code is never checked before
        // the body is copied.
        HttpResponse response = execute(request);
        HttpEntity entity = response.getEntity();
        InputStream inputStream = entity.getContent();
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesReadToBuffer;
        long bytesBuffered = 0;
        // Passed to the listener unchanged, including a negative value when the length is unknown.
        long contentLength = entity.getContentLength();
        // read runs before the cancel check, so a chunk read after cancellation is dropped.
        // Example: full 4096-byte reads of a 10000-byte body report 4096, 8192 and 10000.
        while ((bytesReadToBuffer = inputStream.read(buffer)) > 0 && !isCanceled) {
            outputStream.write(buffer, 0, bytesReadToBuffer);
            // Flushing each chunk keeps a file up to date with the reported progress.
            outputStream.flush();
            bytesBuffered += bytesReadToBuffer;
            updateListener(bytesBuffered, contentLength);
        }

        // Closed only when the loop exits normally. The output stream belongs to the caller.
        inputStream.close();
    }

}
