package com.htc.lib2.opensense.social;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the feed library's stream writer (not to be had here). It writes the feed rows to
 * the feed cache's stream table, SocialContract.Stream.CONTENT_URI.
 */
public class b {
    private final ContentResolver resolver;

    private b(Context context) {
        resolver = context.getContentResolver();
    }

    public static b a(Context context) {
        return new b(context);
    }

    /**
     * Inserts the rows; they carry their own account and sync types.
     */
    public void a(long now, long syncTime, Account account, List<ContentValues> rows, String[] syncTypes) {
        resolver.bulkInsert(SocialContract.Stream.CONTENT_URI, rows.toArray(new ContentValues[0]));
    }

    /**
     * Deletes the account's rows whose column holds one of ids.
     */
    public void a(String accountType, String accountName, String column, String[] ids) {
        String[] args = new String[ids.length + 2];
        args[0] = accountType;
        args[1] = accountName;
        System.arraycopy(ids, 0, args, 2, ids.length);
        char[] marks = new char[Math.max(0, 2 * ids.length - 1)];
        Arrays.fill(marks, '?');
        for (int i = 1; i < marks.length; i += 2) {
            marks[i] = ',';
        }
        resolver.delete(SocialContract.Stream.CONTENT_URI, "stream_account_type = ? AND stream_account_name = ? AND "
                + column + " IN (" + new String(marks) + ")", args);
    }
}
