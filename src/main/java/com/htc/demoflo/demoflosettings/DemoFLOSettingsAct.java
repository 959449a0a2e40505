/*
 * Settings screen that loads its preferences from XML, wires click and change listeners, and runs
 * destructive demo actions behind confirmation dialogs. A click on clear data, run housekeeping or
 * reset phone opens the matching dialog and records pendingAction. The shared positive-button
 * handler onClick then dispatches on that field, so the field has to match the dialog the user
 * answers. Screen sleep choices write the system screen-off timeout directly, while the schedule
 * and all-function checkboxes enable or disable the rows that depend on them. The activity
 * finishes itself on pause and on back.
 */
package com.htc.demoflo.demoflosettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.htc.demoflo.DemoFLOEx;
import com.htc.demoflo.R;
import com.htc.demoflo.util.DebugLog;
import com.htc.demoflo.util.DummyDataRestorer;
import com.htc.demoflo.util.LogUtils;

import java.lang.reflect.Method;

/**
 * This activity control the DemoFLO setting UI as well as setting content.
 */
public class DemoFLOSettingsAct extends PreferenceActivity implements DialogInterface.OnClickListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    /** Dialog IDs, also used as the pending action of the positive button */
    private static final int ASK_DELETE_DUMMY_DATA = 1;
    private static final int ASK_UNINSTALL_APP = 2;
    private static final int ASK_RESET_PHONE = 3;
    /**
     * Timeout values in milliseconds, kept as strings and matched by index with intervalLabels, so
     * both arrays need the same length and order.
     */
    private static final String[] intervalValues = { "60000", "120000", "600000" };
    private static final String[] intervalLabels = { "1 minute", "2 minutes", "10 minutes" };
    
    private Preference clearDataPreference;
    private Preference runHouseKeepingPreference;
    private Preference resetPhonePreference;
    
    private CheckBoxPreference houseKeepingPreference;
    private CheckBoxPreference allFuncPreference;
    private CheckBoxPreference enableSchedulePreference;
    private ListPreference screenSleepPreference;
    
    private final String clearDataKey = "cleardata";
    private final String runHouseKeepingKey = "runHouseKeeping";
    
    /**
     * Password field of the reset dialog; it is set when that dialog is built and read in onClick
     * for ASK_RESET_PHONE.
     */
    private EditText passwordField = null;
    private String enteredPassword = null;
    private View passwordDialogView = null;
    
    /**
     * Selects which confirmed action the shared positive button runs; while it is 0, onClick only
     * cancels the dialog.
     */
    private int pendingAction = 0;
    
    /**
     * Updates the enabled status of all the settings depending on the schedule
     * checkbox.
     */
    private void updateScheduleEnabled()
    {
        // Called at creation and on each click of the schedule checkbox, keeping the dependent
        // rows in step with that checkbox.
        boolean isScheduleChecked = this.enableSchedulePreference.isChecked();
        setAllFuncControlsEnabled(isScheduleChecked);
        setScheduleFieldsEnabled(isScheduleChecked);
    }
    
    private void setAllFuncControlsEnabled(boolean enable)
    {
        // With a schedule on, all-function is disabled and so is housekeeping; with it off,
        // housekeeping follows the all-function checkbox.
        allFuncPreference.setEnabled(!enable);
        houseKeepingPreference.setEnabled(!enable && allFuncPreference.isChecked());
    }
    
    /**
     * Updates the enabled status of the start time, end time, and repeat options.
     */
    private void setScheduleFieldsEnabled(boolean enable)
    {
        findPreference("starttime").setEnabled(enable);
        findPreference("endtime").setEnabled(enable);
        findPreference("repeat").setEnabled(enable);
    }
    
    private boolean checkPassword(String password)
    {
        LogUtils.verbose("DemoFLOSettingsAct", "[checkingPassWord] checking password");
        
        boolean passwordValid = false;
        String serialNumber = getSerialNumber();
        // Case-insensitive comparison with the device serial; a null serial from getSerialNumber
        // makes equalsIgnoreCase return false, so the check fails.
        passwordValid = password.equalsIgnoreCase(serialNumber);
        return passwordValid;
    }
    
    private String getSerialNumber()
    {
        String serialNumber = null;
        
        try
        {
            // SystemProperties is a hidden platform class and is reached here by reflection; any
            // failure along the way yields null.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] { String.class, String.class });
            serialNumber = (String)(get.invoke(c, new Object[] { "ro.serialno", "unknown" }));
            
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
            LogUtils.warn("DemoFLOSettingsAct", "[getSerialNumber] get device serial number fail");
            serialNumber = null;
        }
        return serialNumber;
    }
    
    private void updateScreenSleepSummary(String value)
    {
        // When no value matches, the summary is left unchanged; for example, a system timeout of
        // 30000 matches none of the three entries.
        for (int i = 0; i < intervalValues.length; i++) {
            if(intervalValues[i].equalsIgnoreCase(value)) {
                screenSleepPreference.setSummary(intervalLabels[i]);
            }
        }
    }
    
    
    final void restartLauncher()
    {
        LogUtils.info("DemoFLOSettingsAct", "[restartLauncher] House keeping: notify rosie");
        DemoFLOEx.restoreDefaults(this);
    }
    
    private void initBrightnessAndHouseKeeping()
    {
        DebugLog.logLocation();
        SharedPreferences prefSett = PreferenceManager.getDefaultSharedPreferences(this);
        // Resets the stored brightness value to 255 each time the screen is created, and the
        // thread applies the same level off the main thread.
        prefSett.edit().putInt("key_bts", 255).apply();
        
        new HousekeepingThread(this).start();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which is not checked, because only positive buttons use this listener; every negative
        // button has a null listener.
        dialog.cancel();
        Handler handler = DemoFLOEx.getRecoveryHandler();
        // For clear data, the reset is posted to the recovery handler when one exists; otherwise
        // it runs right here on the calling thread.
        if (this.pendingAction == ASK_DELETE_DUMMY_DATA) {
            final DummyDataRestorer housekeeper = DummyDataRestorer.getInstance();
            if (handler != null) {
                handler.post(new HousekeepingRunnable(this, housekeeper));
            }
            else {
                LogUtils.info("DemoFLOSettingsAct", "[onClick] without handler");
                housekeeper.resetDummyData();
            }
        }
        else if (pendingAction == ASK_UNINSTALL_APP) {
            LogUtils.info("DemoFLOSettingsAct", "[onClick] Start house keeping per user");
            if (handler != null) {
                // The restore and launcher restart go through the handler only; without a handler
                // they are skipped, while the clear-apps and clear-content requests are still
                // sent.
                handler.post(this.recoveryRunnable);
            }
            LogUtils.info("DemoFLOSettingsAct", "[onClick] House keeping: notify DFPI");
            DemoFLOEx.clearDownloadedApps(this);
            DemoFLOEx.startClearContent(this);
            Toast.makeText(this, R.string.va_wait, Toast.LENGTH_LONG).show();
        }
        else if (pendingAction == ASK_RESET_PHONE) {
            // Reads the field of the current dialog; the factory reset service is started only
            // when the text matches the serial.
            this.enteredPassword = this.passwordField.getText().toString();
            
            if ((this.enteredPassword != null) && (checkPassword(this.enteredPassword))) {
	            Intent service = new Intent("com.htc.demoflo.FACTORY_RESET");
	            service.setPackage("com.htc.demoflopackageinstaller");
	            startService(service);
            } else {
                Toast.makeText(this, R.string.lockscreen_password_invalid_input, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Created once with the activity and reused for every housekeeping post.
     */
    private Runnable recoveryRunnable = new RecoveryRunnable(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        this.allFuncPreference = ((CheckBoxPreference)findPreference("allfunc"));
        this.allFuncPreference.setOnPreferenceClickListener(this);
        
        this.houseKeepingPreference = ((CheckBoxPreference)findPreference("housekeeping"));
        // Initially, housekeeping is usable only when all-function is checked;
        // updateScheduleEnabled below may override this.
        if(!this.allFuncPreference.isChecked()){
            this.houseKeepingPreference.setEnabled(false);
        }
        
        
        this.enableSchedulePreference = ((CheckBoxPreference)findPreference("enableschedule"));
        this.enableSchedulePreference.setOnPreferenceClickListener(this);
        
        this.screenSleepPreference = ((ListPreference)findPreference("screensleep"));
        this.screenSleepPreference.setOnPreferenceClickListener(this);
        // These entries replace any given in XML, so the list matches intervalValues.
        screenSleepPreference.setEntries(intervalLabels);
        screenSleepPreference.setEntryValues(intervalValues);
        try
        {
            // getInt throws SettingNotFoundException when the timeout is unset; the list then
            // keeps its persisted value and summary.
            String currentSleepTime = String.valueOf(Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
                screenSleepPreference.setValue(currentSleepTime);
                updateScreenSleepSummary(currentSleepTime);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.screenSleepPreference.setOnPreferenceChangeListener(this);
        // Must run after allFuncPreference and houseKeepingPreference are assigned, because it
        // reads both of them.
        updateScheduleEnabled();
        
        this.clearDataPreference = findPreference(this.clearDataKey);
        this.clearDataPreference.setOnPreferenceClickListener(this);
        
        this.runHouseKeepingPreference = findPreference(this.runHouseKeepingKey);
        this.runHouseKeepingPreference.setOnPreferenceClickListener(this);
        
        this.resetPhonePreference = findPreference("resetphone");
        this.resetPhonePreference.setOnPreferenceClickListener(this);
        
        initBrightnessAndHouseKeeping();
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        AlertDialog result = null;
        // Each dialog sends its positive button to this activity's onClick; cancel has no
        // listener.
        if (id == ASK_DELETE_DUMMY_DATA) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            result = builder
                    .setTitle(R.string.dfset_cleardata)
                    .setCancelable(true)
                    .setMessage(R.string.dfset_cleardata_fulldes)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            
        }
        else if (id == ASK_UNINSTALL_APP) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            result = builder
                    .setTitle(R.string.dfset_confirmation_page_title)
                    .setCancelable(true)
                    .setMessage(R.string.dfset_uninstall_confirm)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

        }
        else if (id == ASK_RESET_PHONE) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);

	        // The inflated view is kept so that later clicks can clear its password field;
	        // showDialog reuses the dialog built here instead of calling this method again for the
	        // same id.
	        passwordDialogView = getLayoutInflater().inflate(R.layout.specific_dialog_signin,
	                null);
	        passwordField = (EditText) passwordDialogView.findViewById(R.id.password);
	        passwordField.setText("");
	        result = builder
	                .setView(passwordDialogView)
	                .setTitle(R.string.dfset_resetphone)
	                .setCancelable(true)
	                .setMessage(R.string.dfset_resetphone_dialog)
	                .setPositiveButton(android.R.string.ok, this)
	                .setNegativeButton(android.R.string.cancel, null)
	                .create();
        }
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key, first press only. It finishes this screen and opens the home screen in a new
        // task. The event is still passed on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            finish();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        DebugLog.logLocation();
        // Because the activity finishes on pause, leaving the screen destroys it, and the cached
        // dialogs and pendingAction go with it.
        finish();
    }
    
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue)
    {
        if (TextUtils.equals(pref.getKey(), "screensleep")) {
            LogUtils.verbose("DemoFLOSettingsAct", "[onPreferenceChange] Change sleep value as :" + newValue.toString()
                    + String.valueOf(newValue.getClass()));
            
            // Returning false stops the framework from storing the value, so the value is set here
            // by hand along with the summary and the system timeout; for example, choosing 120000
            // sets a 120000 ms timeout and the summary 2 minutes.
            screenSleepPreference.setValue(newValue.toString());
            updateScreenSleepSummary(newValue.toString());
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(newValue.toString()));
        }
        return false;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        DebugLog.logLocation();
        final String key = preference.getKey();
        if (TextUtils.equals(key, this.clearDataKey)) {
            // showDialog only displays the dialog, so pendingAction is set before the user can
            // press OK.
            showDialog(ASK_DELETE_DUMMY_DATA);
            this.pendingAction = ASK_DELETE_DUMMY_DATA;
        } else if (TextUtils.equals(key, this.runHouseKeepingKey)) {
            showDialog(ASK_UNINSTALL_APP);
            this.pendingAction = ASK_UNINSTALL_APP;
        } else if (TextUtils.equals(key, "resetphone")) {
            // The reset dialog is built once and then reused, so its old text is cleared here; on
            // the first click the view is still null, and onCreateDialog clears the field instead.
            if (this.passwordDialogView != null) {
                this.passwordField = ((EditText)this.passwordDialogView.findViewById(R.id.password));
                this.passwordField.setText("");
            }
            showDialog(ASK_RESET_PHONE);
            this.pendingAction = ASK_RESET_PHONE;
        } else if (TextUtils.equals(key, "enableschedule")) {
            updateScheduleEnabled();
        } else if (TextUtils.equals(key, "allfunc")) {
            // The checkbox has already toggled when the click listener runs, so isChecked gives
            // the new state.
            boolean checked = ((CheckBoxPreference)preference).isChecked();
            LogUtils.debug("DemoFLOSettingsAct", "switch allfunc to " + checked);
            houseKeepingPreference.setEnabled(checked);
        }
        // Returning true marks the click as handled.
        return true;
    }
}
