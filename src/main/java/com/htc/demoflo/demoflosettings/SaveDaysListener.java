/*
 * OK handler for the repeat-days dialog: it persists the in-memory day bits and refreshes the
 * summary, so edits made through the ticks are stored only when this runs.
 */
package com.htc.demoflo.demoflosettings;

import android.content.DialogInterface;

class SaveDaysListener implements DialogInterface.OnClickListener {
    
    final PeriodSetPreference preference;
    
    SaveDaysListener(PeriodSetPreference preference){
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        this.preference.persistInt(preference.mDaysOfWeek.getBits());
        this.preference.updateSummary();
    }
}
