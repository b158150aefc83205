package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local files and bundled assets: paths, moves, deletes and downloads into the app's files.
 */
public class AssetUtil
{
    private static final String TAG = "AssetUtil";

    /**
     * @return true for an absolute path of a file that exists on the device.
     */
    public static boolean isLocalFile(String path)
    {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isAbsolute() && file.isFile();
    }

    /**
     * @return true when the url names something on the device (a file, or a bundled asset) rather than
     * something to fetch from the network.
     */
    public static boolean isLocalUrl(String url)
    {
        if (url == null || url.length() == 0) {
            return false;
        }
        return isLocalFile(url) || NetUtil.isOfflinePath(url);
    }

    /**
     * Decodes the %XX escapes of a path.
     */
    public static String decodePath(String path)
    {
        return path != null ? Uri.decode(path) : null;
    }

    public static boolean fileExists(String path)
    {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * @return the size of the file in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path)
    {
        return fileExists(path) ? new File(path).length() : 0;
    }

    public static void deleteFile(String path)
    {
        if (fileExists(path) && !new File(path).delete()) {
            Log.w(TAG, "Could not delete " + path);
        }
    }

    /**
     * Moves a file into another directory, keeping its name.
     *
     * @return the new path of the file, or null when it could not be moved
     */
    public static String moveFile(String path, String newParent)
    {
        if (!fileExists(path) || newParent == null) {
            return null;
        }
        File source = new File(path);
        File directory = new File(newParent);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(TAG, "Could not create " + newParent);
            return null;
        }
        File target = new File(directory, source.getName());
        if (source.renameTo(target)) {
            return target.getAbsolutePath();
        }

        // another file system: copy, then delete the original
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            source.delete();
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Could not move " + path + ": " + e);
            target.delete();
            return null;
        }
    }

    /**
     * Reads a bundled asset, e.g. "templates/rss_item.html".
     */
    public static String readAssetFile(String relativePath)
    {
        return FileUtil.getAssetContents(relativePath);
    }

    /**
     * The directory that {@link #downloadFile} saves into.
     */
    public static File getDownloadDirectory()
    {
        return FileUtil.getExternalFileDirectory();
    }

    /**
     * Downloads the url into the download directory under the given file name.
     *
     * @return true when the whole file was saved
     */
    public static boolean downloadFile(String url, String filename, ProgressBar progressBar)
    {
        return FileUtil.externalFileFromUrl(url, filename, progressBar);
    }
}
