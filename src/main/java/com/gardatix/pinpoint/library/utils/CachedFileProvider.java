/*
 * Serves files from the app's cache directory to other apps through content URIs, read-only.
 * onCreate builds a matcher that accepts only this provider's authority with one path segment.
 * openFile turns that segment into a file under getCacheDir(), checks by canonical path that the
 * file stays inside that directory, and opens it. Every other provider operation returns null or
 * 0.
 */
package com.gardatix.pinpoint.library.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider{

    /**
     * The only authority onCreate registers, so a URI with any other authority falls to openFile's
     * default branch and throws.
     */
    public static final String AUTHORITY = "com.gardatix.renvodex.gmailattach.provider";

    private static final String CLASS_NAME = "CachedFileProvider";

    // a content URI pattern matches content URIs using wildcard characters:
    // *: Matches a string of any valid characters of any length.
    // #: Matches a string of numeric characters of any length.
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "*", 1);
        return true;
    }
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException{
        FileLog.v(CLASS_NAME, "Called with uri: '" + uri + "'." + uri.getLastPathSegment());
        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {
            // If it returns 1 - the current Uri is the Uri we want.
            case 1:
                // Without a Context there is no cache directory to resolve against, so the call
                // returns null instead of throwing.
                if (getContext() == null) {
                    return null;
                }
                // The last path segment names the file inside the cache directory.
                File cacheDir = getContext().getCacheDir();
                String fileLocation = cacheDir + File.separator + uri.getLastPathSegment();
                File requestedFile = new File(fileLocation);
                // Example: with cache directory /data/cache, the segment a.txt becomes
                // /data/cache/a.txt and passes, while a decoded segment such as ../x canonicalises
                // to /data/x and is refused like an unmatched URI.
                if (!isInsideDirectory(cacheDir, requestedFile)) {
                    FileLog.v(CLASS_NAME, "Unsupported uri: '" + uri + "'.");
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                @SuppressWarnings("RedundantCast")
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                        requestedFile,
                        ParcelFileDescriptor.MODE_READ_ONLY);
                return pfd;
            // Otherwise unrecognized Uri
            default:
                FileLog.v(CLASS_NAME, "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Requiring the
     * directory path plus a separator rejects the directory itself and siblings such as
     * /data/cacheX against /data/cache. An IOException is rethrown as FileNotFoundException so
     * openFile throws only one exception type.
     */
    private static boolean isInsideDirectory(File dir, File file) throws FileNotFoundException {
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
