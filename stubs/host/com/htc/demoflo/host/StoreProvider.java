package com.htc.demoflo.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the system stores the app writes to (contacts with profile and groups, call log,
 * calendar, media store, mail) and for the feed cache: one provider per authority, keeping the
 * rows of each table in an in-memory SQLite database. The table is the URI's path without a
 * trailing row id ("profile/data" is table profile_data); columns are made as rows bring them,
 * and a column that no row has set reads as 0. insert answers the row's URI, and the inherited
 * applyBatch resolves back references. Under the media authority it also scans files.
 */
public class StoreProvider extends ContentProvider {
    private static final Pattern MISSING_COLUMN = Pattern.compile("no such column: (\\w+)");

    private SQLiteDatabase db;

    /** Each table's columns. (A cached "SELECT *" would not see a column added later.) */
    private final Map<String, Set<String>> columns = new HashMap<>();

    /** Registers a store under the authority. */
    public static StoreProvider register(String authority) {
        return Robolectric.setupContentProvider(StoreProvider.class, authority);
    }

    /** Gives the table at path columns before any row brings them, as the real store's schema does. */
    public StoreProvider columns(String path, String... columns) {
        String table = table(Uri.parse("content://store/" + path));
        for (String column : columns) {
            addColumn(table, column, "");
        }
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static boolean hasRowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last);
    }

    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int end = hasRowId(uri) ? segments.size() - 1 : segments.size();
        String name = TextUtils.join("_", segments.subList(0, end)).replaceAll("\\W", "_");
        if (!columns.containsKey(name)) {
            db.execSQL("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            columns.put(name, new LinkedHashSet<>(Collections.singleton("_id")));
        }
        return name;
    }

    private void addColumn(String table, String column, String definition) {
        if (columns.get(table).add(column)) {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + definition);
        }
    }

    private static String rowSelection(Uri uri, String selection) {
        if (!hasRowId(uri)) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(uri.getLastPathSegment());
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    /** Runs the statement, adding each column it names that the table does not have yet. */
    private <T> T withColumns(String table, Callable<T> statement) {
        while (true) {
            try {
                return statement.call();
            } catch (SQLiteException e) {
                Matcher missing = MISSING_COLUMN.matcher(String.valueOf(e.getMessage()));
                if (!missing.find()) {
                    throw e;
                }
                addColumn(table, missing.group(1), " DEFAULT 0");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String key : values.keySet()) {
            addColumn(table, key, "");
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return withColumns(table, () -> db.query(table,
                projection != null ? projection : columns.get(table).toArray(new String[0]),
                rowSelection(uri, selection), selectionArgs, null, null, sortOrder));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return withColumns(table, () -> db.update(table, values, rowSelection(uri, selection), selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return withColumns(table, () -> db.delete(table, rowSelection(uri, selection), selectionArgs));
    }

    /** The media store's scanner: a scanned file gets its row in the files table. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, arg);
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), values));
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
