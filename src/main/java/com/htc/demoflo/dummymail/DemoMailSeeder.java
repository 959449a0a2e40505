package com.htc.demoflo.dummymail;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.htc.demoflo.R;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;

/**
 * Restorer for the demo mails in the mail app's message store. run() only deletes; populate()
 * loads, deletes and inserts.
 */
public class DemoMailSeeder extends BaseRestorer {

    private static final String TAG = "DemoMailSeeder";

    private static final Uri MESSAGES_URI = Uri.parse("content://com.htc.android.mail/messages");

    /**
     * Every demo mail carries this account, so run() removes them and leaves other mail alone.
     */
    private static final String DEMO_ACCOUNT = "demoflo";

    /**
     * Parallel arrays: the mail at index i is senders[i], subjects[i], bodies[i].
     */
    private String[] senders;
    private String[] subjects;
    private String[] bodies;

    public DemoMailSeeder(Context c) {
        super(c);
    }

    private void loadMails() {
        if (resources != null) {
            senders = resources.getStringArray(R.array.demo_mail_senders);
            subjects = resources.getStringArray(R.array.demo_mail_subjects);
            bodies = resources.getStringArray(R.array.demo_mail_bodies);
        }
    }

    /**
     * Each mail is an hour older than the one before it, so the inbox shows them in array order.
     */
    private void insertMails() {
        if (contentResolver == null || senders == null) {
            LogUtils.debug(TAG, "[insertMails] Insert Failed, ContentResolver or mails are null");
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        for (int i = 0; i < senders.length; i++) {
            values.clear();
            values.put("account", DEMO_ACCOUNT);
            values.put("sender", senders[i]);
            values.put("subject", subjects[i]);
            values.put("body", bodies[i]);
            values.put("date", now - i * 3600000L);
            contentResolver.insert(MESSAGES_URI, values);
        }
    }

    /**
     * Deletes only; inserting is done by populate().
     */
    @Override
    public void run() {
        if (contentResolver == null) {
            LogUtils.debug(TAG, "[run] Delete Failed, ContentResolver is null");
            return;
        }
        int deleted = contentResolver.delete(MESSAGES_URI, "account = ?", new String[] { DEMO_ACCOUNT });
        LogUtils.info(TAG, "[run] delete demo mails: " + deleted);
    }

    public void populate() {
        loadMails();
        run();
        insertMails();
    }
}
