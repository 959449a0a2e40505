/*
 * Wipes the device's contacts, call log and profile data and refills them with demo content taken
 * from bundled XML, strings and drawables. populate() drives the sequence: parse the XML into
 * contact and call lists, delete existing data through run(), find or create four groups and
 * record their ids, then insert the owner profile and each contact. Group ids live in static lists
 * indexed by position, so insertContacts relies on insertGroups having filled them first.
 * contentResolver, resources and context are inherited fields used by every step.
 */
package com.htc.demoflo.dummy;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.htc.demoflo.R;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DummyContacts extends BaseRestorer {

    private static final String TAG = "DummyContacts";

    /**
     * insertGroups reads only column index 0 of this projection, so _ID must stay the first entry.
     */
    private static final String[] PROJECTION = new String [] {
        ContactsContract.Groups._ID,
        ContactsContract.Groups.TITLE,
        ContactsContract.Groups.ACCOUNT_NAME,
        ContactsContract.Groups.ACCOUNT_TYPE,
        ContactsContract.Groups.DELETED,
        ContactsContract.Groups.SOURCE_ID
        };

    /**
     * Parallel lists: index i of groupIds holds the row id of the group titled groupTitles[i].
     * Being static, they are shared by every instance and rebuilt on each insertGroups call.
     */
    private static ArrayList<String> groupTitles = new ArrayList<String> ();
    private static ArrayList<Long> groupIds = new ArrayList<Long> ();
    private List<ContactDetails> contacts;
    private List<CallRecord> callLogs;
    /**
     * Overwritten by each delete method with the number of rows that delete removed, so it only
     * reflects the most recent one.
     */
    private static int deletedCount = 0;
    private ContactRecord ownerInfo = null;
    /**
     * Decoded once in insertContacts and kept, so later calls on the same instance reuse the same
     * bitmap.
     */
    private Bitmap ownerPhoto = null;

    public DummyContacts(Context c) {
        super(c);
    }

    private void deleteOwner(int operType){
        LogUtils.debug(TAG, "[deleteOwner] Delete Owner Info");
        // The profile's data directory covers every data row of the device owner's profile; null
        // selection removes all of them.
        Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        deletedCount = contentResolver.delete(uri, null, null);
    }

    /**
     * Builds one batch against the profile data directory and applies it in a single applyBatch
     * call. The name row is always added; mobile, company and email rows are added only when the
     * string is non-empty and has at least one printable character. No raw contact is inserted
     * here, so every row carries the given rawContactId explicitly instead of a back reference.
     */
    private void insertOwner(long rawContactId){
        final ContentValues myValues = new ContentValues();
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        final Uri myUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        myValues.clear();
        final ContentProviderOperation.Builder myBuilder = ContentProviderOperation.newInsert(myUri);
        myValues.put(Data.DATA1, ownerInfo.getFullName());
        myValues.put(Data.IS_PRIMARY, "1");
        myValues.put(Data.IS_SUPER_PRIMARY, "1");
        myValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        myValues.put(Data.RAW_CONTACT_ID, rawContactId);
        myBuilder.withValues(myValues);
        operationList.add(myBuilder.build());

        String buff = ownerInfo.getMobile();
        if (!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)) {
            myValues.clear();
            myValues.put(Data.DATA1, buff);
            myValues.put(Data.DATA2, Phone.TYPE_MOBILE);
            myValues.put(Data.IS_PRIMARY, "1");
            myValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            myValues.put(Data.RAW_CONTACT_ID, rawContactId);
            final ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(myUri);
            myBuilder2.withValues(myValues);
            operationList.add(myBuilder2.build());
        }

        buff = ownerInfo.getCompany();
        if (!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)) {
            myValues.clear();
            myValues.put(Data.DATA1, buff);
            // The job title rides on the same organization row as the company, so it is written
            // only when a company is present.
            myValues.put(Organization.TITLE, ownerInfo.getTitle());
            myValues.put(Data.DATA2, Organization.TYPE_WORK);
            myValues.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            myValues.put(Data.RAW_CONTACT_ID, rawContactId);
            final ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(myUri);
            myBuilder2.withValues(myValues);
            operationList.add(myBuilder2.build());
        }

        buff = ownerInfo.getEmail();
        if (!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)) {
            myValues.clear();
            myValues.put(Data.DATA1, buff);
            myValues.put(Data.DATA2, Email.TYPE_WORK);
            myValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            myValues.put(Data.RAW_CONTACT_ID, rawContactId);
            final ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(myUri);
            myBuilder2.withValues(myValues);
            operationList.add(myBuilder2.build());
        }

        // Photo is stored as JPEG at quality 75; unlike the other rows it is inserted through the
        // general Data URI, still tied to rawContactId.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if(ownerPhoto!=null){
            bos.reset();
            ownerPhoto.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            myValues.clear();
            myValues.put(Photo.PHOTO, bos.toByteArray());
            myValues.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
            myValues.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            myValues.put(Data.RAW_CONTACT_ID, rawContactId);
            final ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            myBuilder2.withValues(myValues);
            operationList.add(myBuilder2.build());
        }

        try{
            ContentProviderResult[] resultArray = contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            // Only the first result, the name row, is checked to decide what gets logged.
            if(resultArray != null && resultArray[0] != null){
                LogUtils.info(TAG, "[insertOwner] Insert owner successfully");
            }else {
                LogUtils.info(TAG, "[insertOwner] Insert owner failed");
            }
        }catch(RemoteException e){
            LogUtils.errorWithThrowable(TAG, "[insertOwner] InsertColleageToContactTask RemoteException: ", e);
        }catch(OperationApplicationException e){
            LogUtils.errorWithThrowable(TAG, "[insertOwner] InsertColleageToContactTask OperationApplicationException: ", e);
        }catch(Exception e){
            // Every failure is logged and swallowed, so insertContacts continues with the regular
            // contacts even if the owner insert fails.
            LogUtils.errorWithThrowable(TAG, "[insertOwner] Exception: ", e);
        }
    }

    /**
     * A null context skips the broadcast; otherwise a bare Intent is sent.
     */
    private void sendUpdateBroadcast(Context ctx){
        if (ctx != null) {
            ctx.sendBroadcast(new Intent());
        }
    }

    /**
     * Scans every loaded call record and inserts one call-log row for each whose number equals the
     * contact's mobile exactly. For example, with three records of which two carry the contact's
     * number, two rows are inserted. TextUtils.equals treats two nulls as equal, so a contact with
     * no mobile picks up records that have no number. callLogs must already be loaded by
     * loadXmlData.
     */
    private void insertCallLogs(final String number, final long rawContactId, final String name){
        if(contentResolver == null){
            LogUtils.debug(TAG, "[insertCallLogs] Insert Failed ,ContentResolver is null");
            return;
        }

        ContentValues cv = new ContentValues ();
        if (!callLogs.isEmpty()) {
            for (CallRecord callLog : callLogs){
                if (callLog != null && TextUtils.equals(callLog.getNumber(), number)) {
                    cv.clear();
                    cv.put(Calls.NUMBER, callLog.getNumber());
                    cv.put(Calls.DATE, callLog.getCallTimeMillis());
                    cv.put(Calls.DURATION, callLog.getDurationSeconds());
                    cv.put(Calls.TYPE, callLog.getCallType());
                    // Calls are written as already seen, with the cached name and mobile type
                    // filled in so the log shows the contact name directly.
                    cv.put(Calls.NEW, 0);
                    cv.put(Calls.CACHED_NUMBER_TYPE, Phone.TYPE_MOBILE);
                    cv.put(Calls.CACHED_NAME, name);
                    cv.put(Data.RAW_CONTACT_ID, rawContactId);
                    contentResolver.insert(Calls.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Resets the title list to four fixed titles with placeholder ids of 0. For each title it
     * queries for a non-deleted group with that title under the fixed account, reusing the first
     * match's id or inserting a new group. The id is then stored at the title's index. If a query
     * returns a null cursor, the id from the previous title, or 0 for the first, is stored.
     */
    private void insertGroups(){
        groupIds.clear();
        groupTitles.clear();
        groupTitles.add("VIP");
        groupIds.add(0L);
        groupTitles.add("System Group: Family");
        groupIds.add(0L);
        groupTitles.add("System Group: Friends");
        groupIds.add(0L);
        groupTitles.add("System Group: Coworkers");
        groupIds.add(0L);
        long id = 0L;
        boolean addedGroup = false;
        ContentValues myValues = new ContentValues();
        // sqlEscapeString adds the surrounding quotes, so these values can be concatenated
        // straight into the selection below.
        String accountName = DatabaseUtils.sqlEscapeString("pcsc");
        String accountType = DatabaseUtils.sqlEscapeString("com.htc.android.pcsc");
        int count = 0;
        for(String groupTitle : groupTitles) {
            String selection = ContactsContract.Groups.TITLE + "=" + DatabaseUtils.sqlEscapeString(groupTitle)
                + " AND "+ ContactsContract.Groups.ACCOUNT_TYPE +" = "+ accountType
                + " AND "+ ContactsContract.Groups.ACCOUNT_NAME +" = "+ accountName
                + " AND "+ ContactsContract.Groups.DELETED +" =0";

            Cursor groupCursor = contentResolver.query(ContactsContract.Groups.CONTENT_URI, PROJECTION,
                    selection, null, null);
            if(groupCursor != null) {
                if( groupCursor.getCount() > 0) {

                    // When several groups match, only the first row's id is used.
                    groupCursor.moveToFirst();
                    id = groupCursor.getLong(0);
                } else {
                    myValues.clear();
                    myValues.put(ContactsContract.Groups.TITLE, groupTitle);
                    myValues.put(ContactsContract.Groups.NOTES, groupTitle);
                    myValues.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
                    myValues.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
                    myValues.put(ContactsContract.Groups.SHOULD_SYNC, 1);
                    // New groups are created with syncing on and visibility off.
                    myValues.put(ContactsContract.Groups.GROUP_VISIBLE, 0);

                    id = ContentUris.parseId(contentResolver.insert(ContactsContract.Groups.CONTENT_URI, myValues));
                    addedGroup = true;
                }

                groupCursor.close();
            }
            // count advances once per title, keeping groupIds aligned with groupTitles.
            groupIds.set(count++, id);
        }
        // The broadcast fires only when at least one group was newly created, not when all four
        // already existed.
        if (addedGroup) {
            sendUpdateBroadcast(context);
        }
    }


    /**
     * Without resources both lists stay unset; insertContacts also returns early in that case, so
     * the unset lists are never iterated.
     */
    private void loadXmlData(){
        if(resources != null){
            final ContactsParser contactsXmlParser = new ContactsParser();
            contacts = contactsXmlParser.parse(resources.getXml(R.xml.contacts));

            final CallsParser callsXmlParser = new CallsParser();
            callLogs = callsXmlParser.parse(resources.getXml(R.xml.call));
        }
    }

    private void deleteCallLogs(){
        LogUtils.debug(TAG, "[deleteCallLogs]");
        if(contentResolver == null){
            LogUtils.debug(TAG, "[deleteCallLogs] Delete Failed ,ContentResolver is null");
            return;
        }
        // Null selection removes every call-log row.
        deletedCount = contentResolver.delete(Calls.CONTENT_URI, null, null);
    }

    private void deleteContacts(){
        LogUtils.debug(TAG, "[deleteContacts] Delete Contacts");
        if(contentResolver == null){
            LogUtils.debug(TAG, "[deleteContacts] Delete Failed ,ContentResolver is null");
            return;
        }
        // The caller_is_syncadapter flag makes the provider remove rows outright instead of only
        // marking them deleted. The selection _ID > 0 matches every raw contact.
        final Uri myUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        deletedCount = contentResolver.delete(myUri, RawContacts._ID  + " > 0", null);
        LogUtils.info(TAG, "[deleteContacts] delete contacts number: " + deletedCount);
    }

    /**
     * Writes the owner profile first, then one batch per contact. Operation 0 inserts the raw
     * contact under the fixed account. Each data row uses withValueBackReference(RAW_CONTACT_ID,
     * 0) to take the new raw contact's id from operation 0's result. Each contact's batch is
     * applied separately, so a failed batch loses only that contact. Requires loadXmlData and
     * insertGroups to have run.
     */
    private void insertContacts(){
        LogUtils.debug(TAG, "[insertContacts] Insert Contacts");
        if(contentResolver == null || resources ==null){
            LogUtils.debug(TAG, "[insertContacts] Insert Failed ,ContentResolver or Resources is null");
            return;
        }
        // Argument order is first name, last name, email, company, mobile, title.
        ownerInfo = new ContactRecord(resources.getString(R.string.contact_owner_first_name),
                resources.getString(R.string.contact_owner_last_name),
                resources.getString(R.string.contact_owner_email),
                resources.getString(R.string.contact_owner_company),
                resources.getString(R.string.contact_owner_mobile),
                resources.getString(R.string.contact_owner_title));

        if(ownerPhoto==null){
            ownerPhoto = BitmapFactory.decodeResource(resources, R.drawable.jennifer_singer);
        }
        // raw contact id right after the start of the profile id range
        insertOwner(ContactsContract.Profile.MIN_ID + 1);

        // These containers are shared across iterations and cleared at the start of each contact.
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ContentValues myValues = new ContentValues();
        // contacts must be non-null here, so loadXmlData must have run with resources available.
        if(!contacts.isEmpty()){
            for (ContactDetails contact : contacts) {
                if(contact != null){
                    operationList.clear();
                    myValues.clear();
                    ContentProviderOperation.Builder myBuilder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
                    myValues.put(RawContacts.ACCOUNT_NAME, "pcsc");
                    myValues.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
                    myValues.put(RawContacts.STARRED, contact.getStarred());
                    myBuilder.withValues(myValues);
                    operationList.add(myBuilder.build());

                    if(contact.getBirthday() != null){
                        myValues.clear();
                        ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        // The birthday string is stored as an event start date of birthday type.
                        myValues.put(CommonDataKinds.Event.START_DATE, contact.getBirthday());
                        myValues.put(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);
                        myValues.put(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                        myBuilder2.withValues(myValues);
                        myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        operationList.add(myBuilder2.build());
                    }

                    if(contact.getGroups() != null){
                        String buff = contact.getGroups();
                        // digits 2..5 in the group string select the groups created in insertGroups()
                        for(int i=2; i<6; i++){
                            // Example: a group string "2,4" selects indices 0 and 2, giving
                            // memberships in "VIP" and "System Group: Friends".
                            if(buff.indexOf(Integer.toString(i)) >= 0){
                                myValues.clear();
                                ContentProviderOperation.Builder myBuilder2 = 
                                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                                myValues.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupIds.get(i-2));
                                myValues.put(Data.MIMETYPE, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                                myBuilder2.withValues(myValues);
                                myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                                operationList.add(myBuilder2.build());
                            }
                        }
                    }

                    // A name row is written when at least one of first or last name is present;
                    // DATA1 takes the display name.
                    if(!(contact.getFirstName()==null && contact.getLastName()==null)){
                        myValues.clear();
                        ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        myValues.put(Data.DATA1, contact.getDisplayName());
                        myValues.put(StructuredName.GIVEN_NAME, contact.getFirstName());
                        myValues.put(StructuredName.FAMILY_NAME, contact.getLastName());
                        myValues.put(Data.IS_PRIMARY, "1");
                        myValues.put(Data.IS_SUPER_PRIMARY, "1");
                        myValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                        myBuilder2.withValues(myValues);
                        myBuilder2.withValueBackReference (Data.RAW_CONTACT_ID, 0);
                        operationList.add(myBuilder2.build());
                    }

                    if(contact.getMobile() != null){
                        String buff = contact.getMobile();
                        if(!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)){
                            myValues.clear();
                            myValues.put(Data.DATA1, buff);
                            myValues.put(Data.DATA2, Phone.TYPE_MOBILE);
                            myValues.put(Data.IS_PRIMARY, "1");
                            myValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            myBuilder2.withValues(myValues);
                            myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);

                            operationList.add(myBuilder2.build());
                        }
                    }

                    if(contact.getWorkPhone() != null){
                        String buff = contact.getWorkPhone();
                        if(!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)){
                            myValues.clear();
                            myValues.put(Data.DATA1, buff);
                            myValues.put(Data.DATA2, Phone.TYPE_WORK);
                            myValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                            ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            myBuilder2.withValues(myValues);
                            myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);

                            operationList.add(myBuilder2.build());
                        }
                    }

                    if(contact.getWorkEmail() != null){
                        String buff = contact.getWorkEmail();
                        if(!TextUtils.isEmpty(buff) && TextUtils.isGraphic(buff)){
                            myValues.clear();
                            myValues.put(Data.DATA1, buff);
                            myValues.put(Data.DATA2, Email.TYPE_WORK);
                            myValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                            ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                            myBuilder2.withValues(myValues);
                            myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);

                            operationList.add(myBuilder2.build());
                        }
                    }

                    if(contact.getHomeStreet() != null){
                        myValues.clear();
                        // DATA1 joins the present parts with ", " in the order street, region,
                        // city, postcode, country. Example: street "1 Main St", city
                        // "Springfield", others null gives "1 Main St, Springfield".
                        final StringBuilder strb = new StringBuilder();
                        strb.append(contact.getHomeStreet());
                        if(contact.getHomeRegion() != null){
                            strb.append(", ");
                            strb.append(contact.getHomeRegion());
                        }
                        if(contact.getHomeCity() != null){
                            strb.append(", ");
                            strb.append(contact.getHomeCity());
                        }
                        if(contact.getHomePostcode() != null){
                            strb.append(", ");
                            strb.append(contact.getHomePostcode());
                        }
                        if(contact.getHomeCountry() != null){
                            strb.append(", ");
                            strb.append(contact.getHomeCountry());
                        }

                        myValues.put(Data.DATA1, strb.toString());
                        myValues.put(StructuredPostal.STREET, contact.getHomeStreet());
                        myValues.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                        myValues.put(StructuredPostal.CITY, contact.getHomeCity());
                        myValues.put(StructuredPostal.REGION, contact.getHomeRegion());
                        myValues.put(StructuredPostal.POSTCODE, contact.getHomePostcode());
                        myValues.put(StructuredPostal.COUNTRY, contact.getHomeCountry());
                        myValues.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                        ContentProviderOperation.Builder myBuilder4 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        myBuilder4.withValues(myValues);
                        myBuilder4.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        operationList.add(myBuilder4.build());
                    }

                    if(contact.getWorkStreet() != null){
                        myValues.clear();
                        final StringBuilder strb = new StringBuilder();
                        strb.append(contact.getWorkStreet());
                        if(contact.getWorkRegion() != null){
                            strb.append(", ");
                            strb.append(contact.getWorkRegion());
                        }
                        if(contact.getWorkCity() != null){
                            strb.append(", ");
                            strb.append(contact.getWorkCity());
                        }
                        if(contact.getWorkPostcode() != null){
                            strb.append(", ");
                            strb.append(contact.getWorkPostcode());
                        }
                        if(contact.getWorkCountry() != null){
                            strb.append(", ");
                            strb.append(contact.getWorkCountry());
                        }

                        myValues.put(Data.DATA1, strb.toString());
                        myValues.put(StructuredPostal.STREET, contact.getWorkStreet());
                        myValues.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
                        myValues.put(StructuredPostal.CITY, contact.getWorkCity());
                        myValues.put(StructuredPostal.REGION, contact.getWorkRegion());
                        myValues.put(StructuredPostal.POSTCODE, contact.getWorkPostcode());
                        myValues.put(StructuredPostal.COUNTRY, contact.getWorkCountry());
                        myValues.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

                        ContentProviderOperation.Builder myBuilder4 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        myBuilder4.withValues(myValues);
                        myBuilder4.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        operationList.add(myBuilder4.build());
                    }

                    // The photo is found by drawable name in the app's package. When no drawable
                    // matches, getIdentifier returns 0, decoding yields null and no photo row is
                    // added.
                    int resid = context.getResources().getIdentifier(contact.getPhotoName(), "drawable", "com.htc.demoflo");
                    Bitmap thumbnail = BitmapFactory.decodeResource(resources, resid);

                    if(thumbnail!=null){
                        bos.reset();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                        myValues.clear();
                        myValues.put(Photo.PHOTO, bos.toByteArray());
                        myValues.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
                        myValues.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                        final ContentProviderOperation.Builder myBuilder2 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        myBuilder2.withValues(myValues);
                        myBuilder2.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                        operationList.add(myBuilder2.build());
                    }

                    try{
                        ContentProviderResult[] resultArray = contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        if(resultArray != null && resultArray[0] != null){
                            // Result 0 belongs to the raw contact insert, so its URI's last
                            // segment is the new raw contact id. That id, the mobile number and
                            // the display name are used to attach matching call records.
                            final long rawContactId = ContentUris.parseId(resultArray[0].uri);
                            insertCallLogs(contact.getMobile(), rawContactId, contact.getDisplayName());
                        }
                    }catch(RemoteException e){
                        LogUtils.errorWithThrowable(TAG, "[insertContacts] InsertColleageToContactTask: ", e);
                    }catch(OperationApplicationException e){
                        LogUtils.errorWithThrowable(TAG, "[insertContacts] InsertColleageToContactTask: ", e);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        deleteContacts();
        deleteCallLogs();
        deleteOwner(1);
    }

    /**
     * Order matters. The XML must be parsed before contacts and calls are inserted. Old data is
     * deleted before new rows are added so nothing is duplicated. Group ids must be resolved
     * before contacts reference them by index.
     */
    public void populate(){
        loadXmlData();
        run();
        insertGroups();
        insertContacts();
    }
}
