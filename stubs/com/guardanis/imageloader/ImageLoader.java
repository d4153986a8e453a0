/*
 * Stand-in for the image loading library (not served): only its file cache, which keeps each
 * downloaded URL as a file in the app's cache folder, named by the URL-encoded URL.
 */
package com.guardanis.imageloader;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageLoader {

    private final FileCache fileCache;

    private ImageLoader(Context context) {
        fileCache = new FileCache(context.getCacheDir());
    }

    /* A loader over that context's cache folder */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public static class FileCache {

        private final File folder;

        FileCache(File folder) {
            this.folder = folder;
        }

        /* The cached file of that URL, or null when the cache holds none */
        public File getFileFromUrl(String url) {
            try {
                File file = new File(folder, URLEncoder.encode(url, "UTF-8"));
                return file.exists() ? file : null;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
