package com.qihoo360.replugin.loader.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the plug-in framework's provider client (obfuscated names kept, see README). Each
 * call goes to the ContentResolver of the given plug-in Context, which reaches the plug-in's own
 * providers and the system ones alike.
 */
public class a_2 {

    public static Cursor a(Context context, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri a(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static int a(Context context, Uri uri, ContentValues[] values) {
        return context.getContentResolver().bulkInsert(uri, values);
    }

    public static int a(Context context, Uri uri, ContentValues values, String selection,
                        String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public static int c(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    public static void a(Context context, Uri uri, ContentObserver observer) {
        context.getContentResolver().notifyChange(uri, observer);
    }
}
