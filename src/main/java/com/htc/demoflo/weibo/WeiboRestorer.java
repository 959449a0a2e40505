/*
 * Restores demo feed posts in a fixed order. First the posts are read from the weibo XML resource,
 * then run passes the R.array.all_weibo_id ids to a library call, and after a one-second pause
 * insertFeeds turns each post into a ContentValues row. While building each row, insertFeeds
 * copies the post's image asset into DATA_DIR under its hash name. All rows then go to a second
 * library call. loadPosts must come before insertFeeds, because posts stays null until it runs.
 */
package com.htc.demoflo.weibo;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.htc.demoflo.DemoFLOConstants;
import com.htc.demoflo.R;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.DateUtils;
import com.htc.demoflo.util.FileHelper;
import com.htc.demoflo.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WeiboRestorer extends BaseRestorer {

    /**
     * Static, so it is shared by every instance; each insertFeeds call replaces it with a new
     * list.
     */
    private static List<ContentValues> pendingValues;

    /**
     * Directory used to build each row's file: URI; copyPostImage resets it to DATA_DIR before
     * copying.
     */
    private static String storageDir = DemoFLOConstants.DATA_DIR;

    private List<WeiboPost> posts = null;

    public WeiboRestorer(Context context) {
        super(context);
    }


    private void copyPostImage(ContentProviderClient provider, String imgUrl,
            long imageHash, String imgFile) {

        // The asset is copied only while external storage is mounted.
        if (FileHelper.isExternalStorageMounted()) {
            storageDir = DemoFLOConstants.DATA_DIR;
            copyAsset(imgFile, imageHash, DemoFLOConstants.DATA_DIR);
        }
    }

    // copies the asset into storageDir, named after the image hash
    private void copyAsset(String fileName, long imgHashId, String storageDir) {
        File targetDir = new File(storageDir);
        // Anything at the path that is not a directory is deleted first so that mkdirs can create
        // the directory.
        if (!targetDir.isDirectory()){
            targetDir.delete();
            targetDir.mkdirs();
        }

        // An IOException, for example a missing asset, is logged and swallowed, so the remaining
        // posts are still processed.
        try {
            InputStream sourceStream = resources.getAssets().open(fileName);
            File targetFile = new File(targetDir, String.valueOf(imgHashId));
            // An existing file with that hash name is kept, so each image is copied once; in that
            // case the opened stream is closed here.
            if (!targetFile.isFile()) {
                targetFile.delete();
                FileHelper.writeStreamToFile(sourceStream, targetFile);
            } else {
                sourceStream.close();
            }
        } catch (IOException e) {
            LogUtils.warn("DummyWeibos", "[copyFiles] copyFiles fail");
            e.printStackTrace();
        }
    }

    private void insertFeeds() {
        LogUtils.debug("DummyWeibos", "[insert] Insert Feeds");
        // Returns early when there is no resolver or no posts.
        if (contentResolver == null || posts.isEmpty()) {
            return;
        }

        ContentProviderClient provider = contentResolver.acquireUnstableContentProviderClient(
                "com.htc.sense.hsp.opensense.cachemanager");

        pendingValues = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        for (WeiboPost post : posts) {

            // If no provider was acquired, every post is skipped, pendingValues stays empty and
            // the merge below is not attempted.
            if (post == null || provider == null) {
                continue;
            }
            copyPostImage(provider, post.imageUrl, post.imageHash, post.imageFile);

            // Each row needs a fresh object because the list keeps references; reusing one object
            // would make every entry identical.
            values = new ContentValues();
            // Converts the post's dayOffset, hour and minute into an absolute time through
            // DateUtils.
            long timestamp = DateUtils.getTimeAfterDays(post.dayOffset, post.hour, post.minute);
                values.put("stream_post_id", post.postId);
                values.put("stream_account_name", "htcdemo");
                values.put("stream_account_type", "com.htc.sense.weiboplugin");

                values.put("stream_poster", post.posterId);
                values.put("stream_poster_name_str", post.posterName);

                values.put("stream_title_str", post.title);

                // ContentValues keeps the last value put for a key, so the getItemJson string put
                // below replaces "temp".
                values.put("stream_click_action_str", "temp");

                values.put("stream_timestamp", timestamp);
                values.put("stream_type", 2);
                values.put("stream_click_action_str", getItemJson());

                // For a hash of -123 this gives "file:" plus storageDir plus "/-123"; a negative
                // hash yields a file name that starts with a minus.
                String finalImgFile = "file:" + storageDir + File.separatorChar + post.imageHash;
                LogUtils.verbose("DummyWeibos", "[insert] insert Weibo ImagePath = " + finalImgFile);
                values.put("stream_cover_uri_lq_str", finalImgFile);
                // The low-quality cover is always set; the medium and high ones are set only for
                // posts with useBigImage.
                if (post.useBigImage) {
                    values.put("stream_cover_uri_mq_str", finalImgFile);
                    values.put("stream_cover_uri_hq_str", finalImgFile);
                }


                values.put("stream_sync_type_str", "highlights,demoflo");
                pendingValues.add(values);
        }
        if (provider != null) {
            provider.release();
        }

        if (pendingValues != null && !pendingValues.isEmpty()) {
            // Takes the timestamp of the last row, meaning the last post in XML order, which need
            // not be the latest time.
            long timestamp = pendingValues.get(pendingValues.size() - 1)
                    .getAsLong("stream_timestamp");
            Account account = new Account("htcdemo",
                    "com.htc.sense.weiboplugin");
            try {
                // NoSuchMethodError is an Error rather than an Exception, so it needs its own
                // catch; both failures are logged and swallowed.
                com.htc.lib2.opensense.social.b.a(context)
                        .a(System.currentTimeMillis(), timestamp, account,
                      pendingValues, new String[] { "highlights" });
            } catch (Exception e) {
                LogUtils.verbose("DummyWeibos", "[insert] merge database fail");
                e.printStackTrace();
            }catch (NoSuchMethodError e) {
                LogUtils.verbose("DummyWeibos", "[insert] merge database fail NoSuchMethodError");
                e.printStackTrace();
            }

        }
    }

    private void loadPosts() {
        if (resources != null) {
            XmlResourceParser parser = resources.getXml(R.xml.weibo);
            WeiboXmlParser tagParser = new WeiboXmlParser();
            posts = tagParser.parse(parser);
        }
    }

    @Override
    public void run() {

        // Passes the account type, account name, key column and the configured id array; an
        // exception here is not caught and propagates out of restore.
        com.htc.lib2.opensense.social.b.a(context)
                .a("com.htc.sense.weiboplugin",
                        "htcdemo", "stream_post_id",
                        context.getResources().getStringArray(R.array.all_weibo_id));
    }

    /**
     * A fixed JSON string stored as the click action of every inserted row.
     */
    public String getItemJson() {

        String str = "{\"item_intent\":{\"intent-data\":\"mfsinaweibo://enter\"},"
                   + "\"item_invoke_method\":0,\"item_id\":0,\"item_icon_res\":0,"
                   + "\"item_title_res\":0}";
        return str;
    }

    public void restore() {
        loadPosts();

        run();

        try {
            LogUtils.debug("DummyWeibos", "[restore] Sleep for Weibo");
            // Pauses one second between run and insertFeeds; if interrupted, the insert still goes
            // ahead.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LogUtils.debug("DummyWeibos", "[restore] sleep fail");
        }
        insertFeeds();
        LogUtils.debug("DummyWeibos", "[restore] Kill SocialNetwork Process");
    }
}
