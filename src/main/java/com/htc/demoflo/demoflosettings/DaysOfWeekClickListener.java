/*
 * Applies each tick or untick in the repeat-days dialog to the preference's in-memory day set,
 * using the item index which directly as the day bit. Nothing is persisted here.
 */
package com.htc.demoflo.demoflosettings;

import android.content.DialogInterface;

class DaysOfWeekClickListener implements DialogInterface.OnMultiChoiceClickListener {
    
    final PeriodSetPreference preference;
    
    DaysOfWeekClickListener(PeriodSetPreference preference){
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        this.preference.mDaysOfWeek.setDay(which, isChecked);
    }
}
