/*
 * Turns a content or file Uri into a filesystem path string, or null when none is found. getPath
 * picks a branch by SDK level. From API 19, document Uris are first mapped to a MediaStore or
 * downloads content Uri, other content Uris are queried as they are, and file Uris give their own
 * path. Below 19, every Uri goes straight to the query. Each query goes through getDataColumn,
 * which reads the DATA column of the first returned row.
 */
package com.cydetec.common.vr.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathResolver {
    public static String getPath(final Context context, final Uri uri) {
        // API 19 is the first level with DocumentsContract, which the other branch depends on.
        if (Build.VERSION.SDK_INT >= 19) {
            return getPathKitKat(context, uri);
        } else {
            // The scheme is not checked on this branch, so a file Uri is also sent to the content
            // query.
            return getPathFromContent(context, uri);
        }
    }

    private static String getPathFromContent(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    @SuppressLint("NewApi")
    private static String getPathKitKat(final Context context, final Uri uri) {
        String filePath = null;

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids have the form "type:id". For "video:42" the split gives type
                // video, the Video table and a selection of _ID = 42. Any type other than video or
                // audio falls back to the Images table.
                final String[] split = docId.split(":");
                final String id = split[1];
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The same _ID column name serves all three tables, and the id is bound through
                // selectionArgs rather than concatenated into the selection.
                final String selection = MediaStore.Images.Media._ID + "=?";
                final String[] selectionArgs = new String[]{
                        id
                };
                filePath = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // The whole document id must parse as a long. A non-numeric id leaves the path
                // null.
                try {
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    filePath = null;
                }
            }
        }
        // MediaStore
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // This scheme test ignores case, while the file test below must match exactly.
            filePath = getDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String getDataColumn(
            Context context,
            Uri uri,
            String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;

        String[] projection = {column};

        try {
            context.getContentResolver();
            // Only the DATA column is projected, with no sort order, and only the first row is
            // read.
            cursor = com.qihoo360.replugin.loader.c.a_2.a(com.qihoo360.replugin.a_2.na(), uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the column is absent, and the catch turns that
                // into a null result.
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } catch (Exception exception) {
            // 查询失败时返回null
        } finally {
            // The cursor is closed on every path, including the early return of the first row's
            // value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
