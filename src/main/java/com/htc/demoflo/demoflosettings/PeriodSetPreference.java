/*
 * Preference row for the repeat days of a schedule, stored as a DaysOfWeek bitmask int. When
 * attached, it loads the persisted bits (every day when none are stored), writes them back and
 * shows them as the summary. Clicking opens a multi-choice dialog in which ticks change
 * mDaysOfWeek in memory through DaysOfWeekClickListener. OK persists the bits and refreshes the
 * summary, and Cancel reloads the persisted bits, discarding the edits.
 */
package com.htc.demoflo.demoflosettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.htc.demoflo.R;
import com.htc.demoflo.util.LogUtils;

public class PeriodSetPreference extends Preference {
    private final String TAG = "PeriodSetPreference";
    /**
     * Shared with the dialog listeners in this package, which read and change it directly.
     */
    DaysOfWeek mDaysOfWeek;
    private Context mContext;

    public PeriodSetPreference(Context context) {
        super(context);
        this.mDaysOfWeek = new DaysOfWeek();
        this.mContext = context;
    }

    public PeriodSetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDaysOfWeek = new DaysOfWeek();
        this.mContext = context;
    }

    public PeriodSetPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mDaysOfWeek = new DaysOfWeek();
        this.mContext = context;
    }

    void createPeriodSetDialog() {
        LogUtils.verbose(TAG, "[createPeriodSetDialog]");
        
        DialogInterface.OnMultiChoiceClickListener onDaysOfWeekClick = new DaysOfWeekClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dfset_repeat);
        // getEnabledDays builds a fresh array from the current bits, so the dialog opens with the
        // in-memory selection.
        builder.setMultiChoiceItems(R.array.dfset_days_of_week, this.mDaysOfWeek.getEnabledDays(),
                onDaysOfWeekClick);
        builder.setPositiveButton(android.R.string.ok, new SaveDaysListener(this));
        builder.setNegativeButton(android.R.string.cancel, new ResetDaysListener(this));
        builder.show();
    }

    final void initialize() {
        // Writing the value back right after reading it stores the default 127 on first run, so
        // the key exists afterwards.
        int currentDays = getPersistedInt(DaysOfWeek.EVERYDAY_VALUE);
        
        mDaysOfWeek.setBits(currentDays);
        persistInt(mDaysOfWeek.getBits());
        
        updateSummary();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        if (preferenceManager == null) {
            LogUtils.warn(TAG, "[onAttachedToHierarchy] preferenceManager is not available.");
        }
        // initialize runs even when preferenceManager is null; the null check only logs a warning.
        initialize();
    }

    /**
     * Overridden without change so that classes in this package, such as SaveDaysListener, can
     * call it; the inherited protected method belongs to another package.
     */
    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }

    @Override
    protected void onClick() {
        createPeriodSetDialog();
    }

    public void updateSummary() {
        setSummary(mDaysOfWeek.getDaysText(this.mContext, true));
    }
}
