/*
 * Cancel handler for the repeat-days dialog: it reloads the persisted bits into the preference,
 * undoing unsaved ticks, and refreshes the summary.
 */
package com.htc.demoflo.demoflosettings;

import android.content.DialogInterface;

class ResetDaysListener implements DialogInterface.OnClickListener {
    
    final PeriodSetPreference preference;
    
    ResetDaysListener(PeriodSetPreference preference){
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        preference.initialize();
    }
}
