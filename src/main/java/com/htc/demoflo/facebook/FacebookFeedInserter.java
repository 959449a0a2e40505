/*
 * Restores a fixed set of demo social posts. restore() parses post definitions from an XML
 * resource through FacebookParser, passes the IDs in a string array to b.a(context), pauses one
 * second, then runs insertFeeds. insertFeeds copies each post's image asset into
 * DemoFLOConstants.DATA_DIR under a file named by the hash of its image URL, builds one
 * ContentValues row per post whose cover URIs point at that file, and hands the batch with the
 * account to b.a(context). The posts field and the static pendingValues carry data between these
 * steps, so they must run in that order.
 */
package com.htc.demoflo.facebook;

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

public class FacebookFeedInserter extends BaseRestorer {

    /**
     * Set by loadPosts from the parser's list; insertFeeds reads it, so loadPosts has to run
     * first.
     */
    private List<FacebookPost> posts = null;
    /**
     * Static, so every instance shares it; insertFeeds replaces it with a new list on each call
     * before filling it.
     */
    private static List<ContentValues> pendingValues;
    /**
     * Serves both as the copy target and as the base of every file: URI put in a row, so the
     * images on disk and the paths in rows stay in step.
     */
    private static String imageDir = DemoFLOConstants.DATA_DIR;

    public FacebookFeedInserter(Context context) {
        super(context);
    }
    
    private void prepareImage(ContentProviderClient provider, String imgUrl, long imgUrlHash, String imgFile) {        
        if (FileHelper.isExternalStorageMounted()) {
            imageDir = DemoFLOConstants.DATA_DIR;
            copyAsset(imgFile, imgUrlHash, imageDir);
        }

    }
    
    /**
     * Copies the asset named file into internalDir as String.valueOf(imgUrlHash); a hash of -42
     * gives a file named -42. A plain file at internalDir is deleted so the directory can be
     * created. An existing target is kept and its stream only closed, so a rerun does not rewrite
     * images. An IOException, such as a missing asset, is logged and that image is skipped.
     */
    private void copyAsset(String file, long imgUrlHash, String internalDir) {
        File dir = new File(internalDir);
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
        
        try {
            if (null != resources) {
                InputStream is = resources.getAssets().open(file);
                File target = new File(dir, String.valueOf(imgUrlHash));
                if (!target.isFile()) {
                    target.delete();
                    FileHelper.writeStreamToFile(is, target);
                } else {
                    is.close();
                }
            }
        } catch (IOException e) {
            LogUtils.warn("DummyFacebooks", "[copyFiles] copyFiles fail");
            e.printStackTrace();
        }
        
    }

    private void insertFeeds() {
        LogUtils.debug("DummyFacebooks", "[insert] Insert Feeds");
        // With no resolver or no posts, nothing is written and b.a(context) is not called.
        if (null == contentResolver || posts.isEmpty()) {
            return;
        }
        ContentProviderClient provider = contentResolver
                .acquireUnstableContentProviderClient("com.htc.sense.hsp.opensense.cachemanager");
        
        pendingValues = new ArrayList<ContentValues>();
        
        ContentValues values = new ContentValues();
        for (FacebookPost post : posts) {
            // With no provider every post is skipped, pendingValues stays empty and the later
            // batch call is not made.
            if (null == post || null == provider) {
                continue;
            }

            prepareImage(provider, post.imageUrl, post.imageUrlHash, post.imageFile);
            values = new ContentValues();
            long timeStamp = DateUtils.getTimeAfterDays(post.dayOffset, post.hour, post.minute);
            values.put("stream_post_id", post.postId);
            values.put("stream_account_name", "htcdemo");
            values.put("stream_account_type", "com.facebook.auth.login");
            values.put("stream_poster", post.posterId);
            values.put("stream_poster_name_str", post.posterName);
            values.put("stream_title_str", post.title);
            values.put("stream_click_action_str", "temp");
            values.put("stream_timestamp", timeStamp);
            values.put("stream_type", 2);
            values.put("stream_click_action_str", getClickActionJson());
            // Matches the name copyAsset writes: a hash of 77 gives "file:" + imageDir + "/77".
            String imagePath = "file:" + imageDir + File.separatorChar + post.imageUrlHash;
            LogUtils.verbose("DummyFacebooks", "[insert] insert Facebook ImagePath = " + imagePath);
            values.put("stream_cover_uri_lq_str", imagePath);
            
            // Only posts marked big get medium and high quality covers; the rest carry only the
            // low quality one.
            if (post.useBigImage) {
            values.put("stream_cover_uri_mq_str", imagePath);
            values.put("stream_cover_uri_hq_str", imagePath);
            }
            
            values.put("stream_sync_type_str", "highlights,demoflo");

            pendingValues.add(values);
        }
        if (provider != null) {
            provider.release();
        }

        // The timestamp of the last row, in XML order, goes along with the current time, the
        // account and the rows. Both Exception and NoSuchMethodError are caught, so a failure here
        // only logs.
        if (!pendingValues.isEmpty()) {
            long time = pendingValues.get(pendingValues.size() - 1).getAsLong("stream_timestamp");
            final Account account = new Account("htcdemo", "com.facebook.auth.login");
            try {
                com.htc.lib2.opensense.social.b.a(context).a(System.currentTimeMillis(), time, account, pendingValues,
                        new String[] {
                            "highlights"
                        });
            } catch (Exception e) {
                LogUtils.verbose("DummyFacebooks", "[insert] merge database fail");
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                LogUtils.verbose("DummyFacebooks", "[insert] merge database fail NoSuchMethodError");
                e.printStackTrace();
            }
        }
    }

    private void loadPosts() {
        if (null != resources) {
            FacebookParser facebook = new FacebookParser();
            XmlResourceParser xpp = resources.getXml(R.xml.facebook);
            posts = facebook.parsePosts(xpp);
        }
    }

    /**
     * Sends the account type and name, the key column stream_post_id and every ID in
     * R.array.all_facebook_id through b.a(context); it needs no parsed posts.
     */
    @Override
    public void run() {
        // Delete Facebook Demo-Floor data
        com.htc.lib2.opensense.social.b.a(context).a("com.facebook.auth.login",
                "htcdemo", "stream_post_id",
                context.getResources().getStringArray(R.array.all_facebook_id));
    }
    
    /**
     * Returns a fixed JSON click action that names a component pair; every row gets this same
     * string.
     */
    public String getClickActionJson() {
        String facebookJson = "{" +
                                "\"item_intent\":{\"intent-component\":[\"com.facebook.katana\",\"com.facebook.katana.LoginActivity\"]},"+
                                "\"item_invoke_method\":0,"+
                                "\"item_id\":0,"+
                                "\"item_icon_res\":0,"+
                                "\"item_title_res\":0" +
                            "}";

        return facebookJson;
    }    
    
    /**
     * Order: parse the posts, make the ID-based call, pause one second, then insert. An
     * interrupted pause only logs, and the insert still runs.
     */
    public void restore() {
        loadPosts();
        run();
        try {
            LogUtils.debug("DummyFacebooks", "[restore] Sleep for Facebook");
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            LogUtils.debug("DummyFacebooks", "[restore] sleep fail");
        }
        insertFeeds();
        LogUtils.debug("DummyFacebooks", "[restore] Kill SocialNetwork Process");
    }
}
