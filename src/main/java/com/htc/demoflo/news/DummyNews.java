/*
 * Seeds news posts for the News account from bundled resources. restore runs three steps in order.
 * loadNews parses R.xml.news into NewsItem objects. run passes the account type and name, the key
 * column stream_post_id and the ids from R.array.all_news_id to com.htc.lib2.opensense.social.b.
 * After a one-second pause, insertNews copies each item's image and avatar assets to DATA_DIR and
 * hands one ContentValues row per item to that same library. Rows point at the copied files
 * through file: URIs built from the hash that names each copy.
 */
package com.htc.demoflo.news;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;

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
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DummyNews extends BaseRestorer {

    /**
     * Filled by loadNews and read by insertNews; it stays null when no resources are available.
     */
    private List<NewsItem> newsItems = null;    
    /**
     * Static, so all instances share it; insertNews replaces it with a new list on each run.
     */
    private static List<ContentValues> contentValues = null;
    /**
     * The directory used both for the copied files and for the file: URIs that point at them.
     */
    private static String imageDir = DemoFLOConstants.DATA_DIR;

    public DummyNews(Context context) {
        super(context);
    }
    
    @Override
    public void run() { 
        // The ids come from R.array.all_news_id, not from the items parsed out of R.xml.news, so
        // the two resources are separate lists.
        com.htc.lib2.opensense.social.b socialManager = com.htc.lib2.opensense.social.b.a(context);
        String[] needRemoveKeys = context.getResources().getStringArray(R.array.all_news_id);
        socialManager.a("com.htc.opensense.htcnews", "News", "stream_post_id", needRemoveKeys);
    }

    /**
     * Items are parsed before run, and insertion waits one second after run; an interrupted sleep
     * is only logged and insertion still goes ahead.
     */
    public void restore() {
        loadNews();        
        run();
        try {
            LogUtils.debug("DummyNews", "[restore] Sleep for News");
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            LogUtils.debug("DummyNews", "[restore] sleep fail");
        }
        insertNews();
    }

    /**
     * Does nothing when resources is null, which leaves newsItems unset.
     */
    private void loadNews() {
        if (resources != null) {
            NewsParser parser = new NewsParser();
            XmlPullParser pp = resources.getXml(R.xml.news);
            newsItems = parser.parse(pp);
        }
    }
    private void insertNews() {
        LogUtils.debug("DummyNews", "[insert] Insert News");
        // Returns before touching the provider when there is no resolver or the XML gave no items.
        if (contentResolver == null || newsItems.isEmpty()) {
            return;
        }
        // If no provider serves this authority the client is null, every item is skipped below, no
        // images are copied and the merge call is never made.
        ContentProviderClient cacheProviderClient = contentResolver.acquireUnstableContentProviderClient("com.htc.sense.hsp.opensense.cachemanager");

        contentValues = new ArrayList<ContentValues>();
        ContentValues contentValue = new ContentValues();

        Iterator<NewsItem> news = newsItems.iterator();
        NewsItem item;
        while(news.hasNext()){
            item = news.next();            
            
            if (item == null || cacheProviderClient == null) {
                continue;
            }
            copyImage(cacheProviderClient, item.image, item.imageHash, item.imageFile);
            copyImage(cacheProviderClient, item.avatar, item.avatarHash, item.avatarFile);
            
            contentValue = new ContentValues();
            // The timestamp is computed by DateUtils from the item's day offset, hour and minute.
            // The same value goes into stream_timestamp and, as a decimal string, into the
            // click-action JSON.
            long time = DateUtils.getTimeAfterDays(item.dayOffset, item.hour, item.minute);
            // Matches the name copyAsset gives the file: an avatarHash of 96354 yields "file:" +
            // DATA_DIR + "/96354", and a negative hash keeps its minus sign.
            String img = "file:" + imageDir + File.separatorChar + item.avatarHash;
            LogUtils.verbose("DummyNews", "[insert] insert News mAvatarImgHash = " + img);
            
            contentValue.put("stream_post_id", item.postId);
            contentValue.put("stream_account_name", "News");
            contentValue.put("stream_account_type", "com.htc.opensense.htcnews");
            contentValue.put("stream_poster", item.posterId);
            contentValue.put("stream_poster_name_str", item.posterName);
            // The avatar and the provider icon share one URI.
            contentValue.put("stream_avatar_url", img);
            contentValue.put("stream_provider_icon_str", img);
            contentValue.put("stream_title_str", item.title);
            // ContentValues keeps one value per key, so this placeholder is replaced by the JSON
            // put under the same key below.
            contentValue.put("stream_click_action_str", "temp");          
            contentValue.put("stream_timestamp", time);      
            contentValue.put("stream_type", 2);

            contentValue.put("stream_click_action_str", buildIntentJson(item.posterName, time + "", item.postId, item.width, item.height));
            
            img = "file:" + imageDir + File.separatorChar + item.imageHash;
            LogUtils.verbose("DummyNews", "[insert] insert News ImagePath = " + img);
            // All three cover qualities point at the same copied image file.
            contentValue.put("stream_cover_uri_lq_str", img);
            contentValue.put("stream_cover_uri_mq_str", img);
            contentValue.put("stream_cover_uri_hq_str", img);
            
            contentValue.put("stream_body_str", item.body);
            contentValue.put("stream_sync_type_str", "highlights,demoflo");
            
            contentValues.add(contentValue);
        }       
        // Released once, after the loop, because every item uses the same client.
        if (cacheProviderClient != null) {
            cacheProviderClient.release();
        }
        if (contentValues != null && !contentValues.isEmpty()) {
            // syncTime is the timestamp of the last row, that is, of the last Item in the XML,
            // which is not necessarily the latest time.
            long syncTime = contentValues.get(contentValues.size() - 1).getAsLong("stream_timestamp");  
            Account account = new Account("News", "com.htc.opensense.htcnews");
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch; both
            // failures are only logged and restore still returns normally.
            try {
                com.htc.lib2.opensense.social.b.a(context).a(System.currentTimeMillis(), syncTime, 
                        account, contentValues, new String[]{"highlights", "demoflo"});
            } catch (Exception e) {
                LogUtils.verbose("DummyNews", "[insert] merge database fail");
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                LogUtils.verbose("DummyNews", "[insert] merge database fail NoSuchMethodError");
                e.printStackTrace();
            }
        }
    }

    // Copies the bundled asset only when external storage is available
    private void copyImage(ContentProviderClient cacheClient, String imageUrl, long imageHash, String imgName) {
        if(FileHelper.isExternalStorageMounted()){
            imageDir = DemoFLOConstants.DATA_DIR;
            // Writes the asset named imgName to DATA_DIR under the file name imageHash; imageUrl
            // and cacheClient are not used.
            copyAsset(imgName , imageHash, DemoFLOConstants.DATA_DIR);
         }
    }
 
    /**
     * A localFolder that exists as something other than a directory is deleted first, so mkdirs
     * can create it. If a regular file with the hash name already exists, it is kept and the
     * opened asset stream is closed, so a repeated restore copies nothing new.
     */
    private void copyAsset(String srcSource, long hash, String localFolder) {
        File targetFolder = new File(localFolder);
        if (!targetFolder.isDirectory()) {
            targetFolder.delete();   
            targetFolder.mkdirs(); 
        } 
        InputStream inputStream;
        try {
             inputStream = resources.getAssets().open(srcSource);
             File output = new File(targetFolder, String.valueOf(hash));
             if(!output.isFile()) {
                 output.delete();
                 FileHelper.writeStreamToFile(inputStream, output);
             } else {
                 inputStream.close();
             }
        } catch (IOException e) {
            // A missing asset or a write failure is only logged; insertNews still builds the row
            // with a URI to the file.
            LogUtils.error("DummyNews", "[copyFile] copyFile fail");
            e.printStackTrace();
        }        
    }
    
    /**
     * Builds, by string concatenation,
     * {"package_name":"com.htc.plugin.news","item_intent":{"intent-flag":N,"intent-extras":{seven
     * string
     * keys},"intent-component":[package,activity]},"item_invoke_method":0,"item_id":0,"item_icon_res":0,"item_title_res":0}.
     * Arguments go in without escaping, so they must contain no double quote or backslash for the
     * result to stay valid JSON.
     */
    private String buildIntentJson(String posterName, String timeStamp, String postId, String width, String height) {
        String before = "{";
        String intentFlag = "\"intent-flag\":" + String.valueOf(268468224);
        
        String newsIntentExtrasKeyExtras = "\"intent-extras\":{";
        String newsIntentExtrasKeyAuthor = "\"key_author\":\"" + posterName + "\"";
        String newsIntentExtrasKeyTime = "\"key_time\":\"" + timeStamp + "\"";
        String newsIntentExtrasKeyStreamType = "\"key_stream_type\":\"" + "1" + "\"";
        String newsIntentExtrasKeyOrginalWidth = "\"key_original_width\":\"" + width + "\"";
        String newsIntentExtrasKeyOrginalHeight = "\"key_original_height\":\"" + height + "\"";
        String newsIntentExtrasKeyImageCount = "\"key_image_count\":\"" + "1" + "\"";
        String newsIntentExtrasKeyFeedId = "\"key_feed_id\":\"" + postId + "\"";
        // Closes intent-extras; the comma that leads into intent-component is part of this string.
        String after_keyExtras = "},";
        
        String itemIntentComponent = "\"intent-component\":" + "[\"" + "com.htc.launcher" + "\"," +
                                               "\"" + "com.htc.plugin.news.NewsDetailActivity" + "\"]";
        // Closes item_intent; the top-level item fields follow.
        String after_intentcompnent = "},";
        
        String itemInvokeMethod = "\"item_invoke_method\":" + String.valueOf(0);
        String item_id = "\"item_id\":" + String.valueOf(0);
        String item_icon_res = "\"item_icon_res\":" + String.valueOf(0);
        String item_title_res = "\"item_title_res\":" + String.valueOf(0);
        String after = "}";        
        
        StringBuilder jsonStringBuilder = new StringBuilder();    
        jsonStringBuilder.append(before);

        jsonStringBuilder.append("\"" + "package_name" + "\":\"" + "com.htc.plugin.news" + "\",");
        jsonStringBuilder.append("\"" + "item_intent" + "\":{");

        jsonStringBuilder.append(intentFlag + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyExtras);        
        
        jsonStringBuilder.append(newsIntentExtrasKeyAuthor + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyTime + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyStreamType + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyOrginalWidth + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyOrginalHeight + ",");
        jsonStringBuilder.append(newsIntentExtrasKeyImageCount + ",");
        // Appends the whole feed-id pair with no trailing comma, since it is the last key in
        // intent-extras.
        jsonStringBuilder.append(newsIntentExtrasKeyFeedId, 0, newsIntentExtrasKeyFeedId.length());
        
        jsonStringBuilder.append(after_keyExtras);
        
        jsonStringBuilder.append(itemIntentComponent + after_intentcompnent);
        jsonStringBuilder.append(itemInvokeMethod + ",");
        jsonStringBuilder.append(item_id + ",");
        jsonStringBuilder.append(item_icon_res + ",");
        jsonStringBuilder.append(item_title_res);
        
        jsonStringBuilder.append(after);
        return jsonStringBuilder.toString();
    }    
}
