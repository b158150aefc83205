package com.lanmetra.util.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpDownloader extends AsyncTask<String, Boolean, byte[]> implements SimpleHttpClient.SimpleHttpClientListener {

    private AsyncHttpDownloaderCallback handler;
    private Boolean isPost;
    private List<NameValuePair> parameters;
    private List<NameValuePair> headers;
    private Throwable raisedException;
    private File destinationFile;

    private SimpleHttpClient httpClient;
    private boolean wasCanceled;

    public AsyncHttpDownloader(AsyncHttpDownloaderCallback theHandler) {
        isPost = false;
        raisedException = null;
        handler = null;
        httpClient = null;
        wasCanceled = false;
        Reset();
        this.handler = theHandler;
    }

    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    public void AddPostParameter(BasicNameValuePair parameter) {
        parameters.add(parameter);
    }

    public void SetHeader(BasicNameValuePair header) {
        headers.add(header);
    }

    public void cancel() {
        wasCanceled = true;
        if (httpClient != null) {
            httpClient.cancel();
        }
    }

    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url) {
        // Keep a reference to the downloader so we can call execute with the resolved uri in the
        // callback
        final AsyncHttpDownloader downloader = this;
        HttpRedirectResolverCallback callback = new HttpRedirectResolverCallback() {
            @Override
            public void UriResolved(Uri uri) {
                downloader.execute(uri.toString());
            }
        };
        resolveUrlRedirects(context, url, callback);
        return this;
    }

    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url, File destinationFile) {
        this.destinationFile = destinationFile;
        return executeWithRedirectResolution(context, url);

    }

    @Override
    public void onProgressChanged(long bytesComplete, long totalBytes) {
        handler.HandleProgressChanged(bytesComplete, totalBytes);
    }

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

        if (wasCanceled) {
            handler.HandleCancelComplete();
        } else if (destinationFile != null && locationData == null) {
            handler.Handle();
        } else if (locationData != null) {
            handler.Handle(locationData);
        }

        if (raisedException != null) {
            Exception wrappedException = new Exception(raisedException);
            handler.HandleException(wrappedException);
        }

        Reset();
    }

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

        if (destinationFile != null) {
            httpClient.writeHttpRequestToFile(urlString, destinationFile);
        } else {
            result = httpClient.getBytesFromHttpRequest(urlString);
            httpClient.releaseResources();
        }

        return result;
    }

    private void resolveUrlRedirects(Context context, String url, HttpRedirectResolverCallback callback) {
        WebView webview = new WebView(context);
        String userAgent = webview.getSettings().getUserAgentString();
        HttpRedirectResolver resolver = new HttpRedirectResolver(userAgent, callback);
        resolver.execute(Uri.parse(url));
    }

}
