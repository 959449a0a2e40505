/*
 * Restores demo meal recommendation posts. restore() parses meal entries from an XML resource with
 * MealTimeParser, passes the IDs in a string array to b.a(context), pauses one second, then runs
 * insertMeals. Each row needs two asset copies, the cover image and the avatar, each stored under
 * DemoFLOConstants.DATA_DIR by its hash and referenced through file: URIs. Before the batch goes
 * to b.a(context) with the MealTime account, one bundle record built from the first meal is
 * inserted into the stream bundle provider. The meals field and the static pendingValues carry
 * data between these steps.
 */
package com.htc.demoflo.mealtime;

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
import com.htc.lib2.opensense.social.SocialContract;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MealTimeInserter extends BaseRestorer {

    /**
     * Set by loadMeals. insertMeals and insertBundleMeta both read it, so loadMeals must run
     * first.
     */
    private List<MealTime> meals = null;

    /**
     * Static and shared by all instances; insertMeals starts a new list on each call.
     */
    private static List<ContentValues> pendingValues;

    /**
     * Used both as the copy target and in every file: URI, so the image paths in rows match the
     * files on disk.
     */
    private static String imageDir = DemoFLOConstants.DATA_DIR;

    public MealTimeInserter(Context context) {
        super(context);
    }

    /**
     * Builds a one-element JSON array for stream_extra_str. Meal fields are spliced in without
     * escaping, so they must hold no double quotes or backslashes. Longitude and latitude go in
     * unquoted and must be numeric text. The photo entry reuses the cover path: a hash of 77 gives
     * "file:" + imageDir + "/77".
     */
    private String buildExtraJson(MealTime meal) {
        StringBuilder sb = new StringBuilder();
        String imagePath = "file:" + imageDir + File.separatorChar + meal.imageHash;
        LogUtils.verbose("DummyMealTime", "[getExtraStr] Meal time ImagePath = [" + imagePath + "]");
        sb.append("[");
        sb.append("{");
        sb.append("\"extra_venue_longitude\":" + meal.venueLongitude + ",");
        sb.append("\"extra_view_more_app\":" + "\"\"" + ",");
        sb.append("\"extra_view_more_web\":" + "\"\"" + ",");
        sb.append("\"extra_venue_business_status\":" + "\"Closed until 5:00pm\"" + ",");
        sb.append("\"extra_venue_postal_code\":" + "\"231\"" + ",");
        sb.append("\"extra_bundle_leadin_secondary\":" + "\"Try " + "\u5C0F\u6A02\u7CBE\u7DFB\u9EB5\u98DF\u9928" + " for a Ramen / Noodle House.\"" + ",");
        sb.append("\"extra_bundle_leadin_primary\":" + "\"" + meal.bundleTitle + "\",");
        sb.append("\"extra_venue_phone\":" + "\"" + meal.venuePhone + "\"" + ",");
        sb.append("\"extra_venue_full_address\":" + "\"" + meal.venueFullAddress + "\",");
        sb.append("\"extra_venue_categories\":" + "[\"" + meal.venueCategories + "\"]" + ",");
        sb.append("\"extra_venue_photos\":" + "[\"" + imagePath + "\"],");
        sb.append("\"extra_venue_rating\":" + "\"" + meal.venueRating + "\",");
        sb.append("\"key_meal_detail_id\":\"51f0b12f498ee58fe7792f10\",");
        // The Java text \\\" emits \", so this value is a JSON string that itself encodes an array
        // holding one object with the lunch and dinner times. Readers need a second parse to get
        // at it.
        sb.append("\"extra_venue_time_frames\":" + "\"[{\\\"extra_venue_open_times\\\":[\\\"" + meal.venueOpenLunchTime + "\\\"," + "\\\"" + meal.venueOpenDinnerTime + "\\\"],\\\"extra_venue_open_day\\\":\\\"Mon\u2013Sun\\\"}]\"" + ",");
        sb.append("\"extra_venue_latitude\":" + meal.venueLatitude + ",");
        sb.append("\"extra_venue_country_code\":" + "\"TW\"" + ",");
        sb.append("\"extra_view_map_app\":" + "\"\"" + ",");
        sb.append("\"extra_view_map_web\":" + "\"\"" + ",");
        sb.append("\"extra_view_photos_app\":" + "\"\"" + ",");
        sb.append("\"extra_view_photos_web\":" + "\"\"" + ",");
        sb.append("\"extra_venue_city\":" + "\"New Taipei City\"" + ",");
        sb.append("\"extra_venue_price_level\":" + "\"\"" + ",");
        // Both detail entries are the same string-encoded JSON object, built entirely from fixed
        // text.
        sb.append("\"extra_venue_detail_app\":" + "\"{\\\"package_name\\\":\\\"com.joelapenna.foursquared\\\",\\\"item_intent\\\":{\\\"intent-data\\\":\\\"https://foursquare.com/venue/51f0b12f498ee58fe7792f10\\\"},\\\"item_invoke_method\\\":0,\\\"item_id\\\":0,\\\"item_icon_res\\\":0,\\\"item_title_res\\\":0}\"" + ",");
        sb.append("\"extra_venue_detail_web\":" + "\"{\\\"package_name\\\":\\\"com.joelapenna.foursquared\\\",\\\"item_intent\\\":{\\\"intent-data\\\":\\\"https://foursquare.com/venue/51f0b12f498ee58fe7792f10\\\"},\\\"item_invoke_method\\\":0,\\\"item_id\\\":0,\\\"item_icon_res\\\":0,\\\"item_title_res\\\":0}\"");
        sb.append("}");
        sb.append("]");
        return sb.toString();
    }

    private void prepareImage(ContentProviderClient provider, String imgUrl, long imgUrlHash, String imgFile) {
        if (FileHelper.isExternalStorageMounted()) {
            imageDir = DemoFLOConstants.DATA_DIR;
            copyAsset(imgFile, imgUrlHash, imageDir);
        }

    }

    /**
     * resources is used without a null check, so it must be set. A missing asset raises
     * IOException, which is logged and leaves that image absent. An existing target file is kept
     * and its stream only closed.
     */
    private void copyAsset(String file, long imgUrlHash, String internalPath) {
        File dir = new File(internalPath);
        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }

        try {
            InputStream is = resources.getAssets().open(file);
            File target = new File(dir, String.valueOf(imgUrlHash));
            if (!target.isFile()) {
                target.delete();
                FileHelper.writeStreamToFile(is, target);
            } else {
                is.close();
            }
        } catch (IOException e) {
            LogUtils.warn("DummyMealTime", "[copyFile] copyFile fail");
            e.printStackTrace();
        }

    }

    private void insertMeals() {
        LogUtils.debug("DummyMealTime", "[insert] Insert MealTime");
        // With no resolver or no meals, nothing is inserted, not even the bundle record.
        if (contentResolver == null || meals.isEmpty()) {
            return;
        }
        ContentProviderClient provider = contentResolver
                .acquireUnstableContentProviderClient("com.htc.sense.hsp.opensense.cachemanager");

        pendingValues = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();
        for (MealTime meal : meals) {
            // A null provider skips every meal, and then nothing below is written. The provider is
            // only checked here, never written through.
            if (null == meal || null == provider) {
                continue;
            }

            // The cover and the avatar are both copied before the row is built. When external
            // storage is not mounted neither copy happens, but the row still receives the file:
            // paths.
            prepareImage(provider, meal.imageUrl, meal.imageHash, meal.imageFile);
            prepareImage(provider, meal.avatarUrl, meal.avatarHash, meal.avatarFile);
            values = new ContentValues();

            long timeStamp = DateUtils.getTimeAfterDays(meal.dayOffset, meal.hour, meal.minute);

            // The avatar path fills both the avatar column and the provider icon column.
            String avatarImgHash = "file:" + imageDir + File.separatorChar + meal.avatarHash;
            LogUtils.verbose("DummyMealTime", "[insert] insert News mAvatarImgHash = " + avatarImgHash);
            values.put("stream_type", 3);
            values.put("stream_post_id", meal.postId);
            values.put("stream_account_name", meal.accountName);
            values.put("stream_account_type", meal.accountType);
            values.put("stream_poster", meal.poster);
            values.put("stream_poster_name_str", meal.posterName);
            values.put("stream_avatar_url", avatarImgHash);
            values.put("stream_provider_icon_str", avatarImgHash);
            values.put("stream_title_str", meal.title);
            values.put("stream_timestamp", timeStamp);
            String imagePath = "file:" + imageDir + File.separatorChar + meal.imageHash;
            LogUtils.verbose("DummyMealTime", "[insert] insert News ImagePath = " + imagePath);
            // Every meal row carries the same path in all three cover qualities.
            values.put("stream_cover_uri_lq_str", imagePath);
            values.put("stream_cover_uri_mq_str", imagePath);
            values.put("stream_cover_uri_hq_str", imagePath);
            values.put("stream_body_str", meal.body);

            values.put("stream_sync_type_str", "highlights,meal_time");
            values.put("stream_extra_str", buildExtraJson(meal));
            // bundleId is the same key that insertBundleMeta writes as bundle_id, and there it is
            // taken from the first meal only.
            values.put("stream_bundle_id", meal.bundleId);
            values.put("stream_bundle_order", meal.bundleOrder);
            
            pendingValues.add(values);
        }
        if (provider != null) {
            provider.release();
        }

        // The bundle record is written before the batch call. The last row's timestamp goes along
        // with the current time, the account and the two tags, and either caught kind of failure
        // only logs.
        if (!pendingValues.isEmpty()) {
            insertBundleMeta();
            long time = pendingValues.get(pendingValues.size() - 1).getAsLong("stream_timestamp");
            final Account account = new Account("MealTime", "com.htc.opensense.htcnews");
            try {
                com.htc.lib2.opensense.social.b.a(context).a(System.currentTimeMillis(), time, account, pendingValues, new String[] { "highlights","demoflo" });
            } catch (Exception e) {
                LogUtils.verbose("DummyMealTime", "[insert] merge database fail");
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                LogUtils.verbose("DummyMealTime", "[insert] merge database fail NoSuchMethodError");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes one stream bundle row from meals.get(0): its id and title, the current time, and a
     * click action JSON whose extras carry that meal's postId and bundleId. The bundle fields of
     * the other meals are never read.
     */
    private void insertBundleMeta() {

        if (meals.isEmpty()) {
            return;
        }

        MealTime meal = meals.get(0);

        ContentValues values = new ContentValues();
        values.put("bundle_id", meal.bundleId);
        values.put("bundle_title", meal.bundleTitle);
        values.put("bundle_timestamp", new Date().getTime());
        
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"item_intent\":{");
            sb.append("\"intent-flag\":268468224,");
            sb.append("\"intent-extras\":{");    
                sb.append("\"key_major_post_id\":\"").append(meal.postId).append("\",");
                sb.append("\"key_bundle_id\":\"").append(meal.bundleId).append("\"");
            sb.append("},");    
            sb.append("\"intent-component\":[\"com.htc.launcher\",\"com.htc.venuesrecommend.MealtimeBundleActivity\"]");
        sb.append("},");
        sb.append("\"item_icon_res\":0,");
        sb.append("\"item_invoke_method\":0,");
        sb.append("\"item_id\":0,");
        sb.append("\"item_title_res\":0");
        sb.append("}");
        
        String clickAction = sb.toString();
        
        values.put("bundle_click_action", clickAction);
        
        ContentProviderClient provider = null;
        
        try {
            // If no provider matches, acquireUnstableContentProviderClient returns null and the
            // insert throws. The catch logs it, and the finally releases only a real client.
            provider = contentResolver.acquireUnstableContentProviderClient(SocialContract.StreamBundle.CONTENT_URI);
            provider.insert(SocialContract.StreamBundle.CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.warn("DummyMealTime", "[insertBundleMeta] insert stream bundle fail");
            e.printStackTrace();
        } finally {
            if (provider != null) {
                provider.release();
            }
        }
    }
    

    private void loadMeals() {
        if (null != resources) {
            MealTimeParser mealTimeParser = new MealTimeParser();
            XmlResourceParser mealParser = resources.getXml(R.xml.mealtime);
            meals = mealTimeParser.parse(mealParser);
        }
        
    }

    /**
     * Sends the account type and name, the key column stream_post_id and every ID in
     * R.array.all_mealtime_id through b.a(context); it needs no parsed meals.
     */
    @Override
    public void run() {
        // Delete Demo-Floor data
        com.htc.lib2.opensense.social.b
                .a(context)
                .a("com.htc.opensense.htcnews", "MealTime",
                        "stream_post_id", context.getResources().getStringArray(R.array.all_mealtime_id));
    }

    /**
     * Same order as the feed restore: parse, make the ID call, pause one second, then insert. An
     * interrupted pause still lets the insert run.
     */
    public void restore() {
        loadMeals();
        run();
        try {
            LogUtils.debug("DummyMealTime", "[restore] Sleep for News");
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            LogUtils.debug("DummyMealTime", "[restore] sleep fail");
        }
        insertMeals();
    }
}
