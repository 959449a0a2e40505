/*
 * Shows a settings row whose widget holds a seek bar and a value label for screen brightness.
 * onBindView loads the persisted int into the bar and the label, falling back to 255 when nothing
 * is stored. Each progress change only refreshes the label. The value is persisted and applied
 * through ToolHelper.setBrightness only when the user lifts the finger, so dragging does not write
 * or apply the level on every step.
 */
package com.htc.demoflo.demoflosettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.htc.demoflo.R;
import com.htc.demoflo.util.DebugLog;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.ToolHelper;

public class BrightnessSeekbarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "BrightnessSeekbarPreference";

    /**
     * Label found in onBindView; it stays null until the view is bound, or when the layout lacks
     * it, which onProgressChanged checks before writing.
     */
    private TextView m_txtBrightnessValue;
    
    public BrightnessSeekbarPreference(Context context) {
        this(context, null);
    }
    
    public BrightnessSeekbarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public BrightnessSeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DebugLog.logLocation();
        // The widget layout must contain the brightness_seekbar and seekBarValue ids, because
        // onBindView looks them up by those ids.
        setWidgetLayoutResource(R.layout.specific_seekbar_preference);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        DebugLog.logLocation();
        LinearLayout layout = (LinearLayout) super.onCreateView(parent);
        // Vertical stacking places the widget's seek bar below the title and summary instead of
        // beside them; the cast assumes the parent class returns a LinearLayout.
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        DebugLog.logLocation();

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.brightness_seekbar);
        m_txtBrightnessValue = (TextView) view.findViewById(R.id.seekBarValue);
        
        if (seekBar != null) {
            // Registered on every bind, so callbacks always come from the seek bar of the view
            // currently shown.
            seekBar.setOnSeekBarChangeListener(this);
            int currentValue = getPersistedInt(255);
            LogUtils.info(TAG, "[onBindView] The current_value=[" + currentValue + "]");
            
            seekBar.setProgress(currentValue);
            
            if (null != m_txtBrightnessValue) {
                m_txtBrightnessValue.setText(String.valueOf(currentValue));
            }
        } else {
            LogUtils.warn(TAG, "[onBindView] SeekBar is null!!!");
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.info(TAG, "[onProgressChanged] The value=[" + progress + "]");
        if(null == m_txtBrightnessValue) {
            LogUtils.warn(TAG, "[onProgressChanged] m_BrightnessValue is null");
        } else {
            m_txtBrightnessValue.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        DebugLog.logLocation();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        DebugLog.logLocation();
        
        // When tracking stops, persist and apply the brightness value.
        final int value = seekBar.getProgress();
        LogUtils.info(TAG, "[onStopTrackingTouch] The value=[" + value + "]");
        
        // The value is persisted before it is applied; for example, releasing at 128 stores 128
        // under this preference's key and then passes 128 to setBrightness.
        persistInt(value);
        ToolHelper.setBrightness(getContext(), value);
    }

}
