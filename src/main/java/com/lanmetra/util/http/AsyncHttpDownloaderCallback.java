/*
 * Empty callback methods, so a caller overrides only the AsyncHttpDownloader events it needs.
 */
package com.lanmetra.util.http;

public class AsyncHttpDownloaderCallback {

    public void Handle(byte[] result) {}

    public void Handle() {}

    public void HandleProgressChanged(long bytesComplete, long totalBytes) {}

    public void HandleCancelComplete() {}

    public void HandleException(Exception e) {}

}
