package com.zendedor.promodoro.activity.setting.student;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * The tone volume as an int preference (0..99), set with a seek bar in a dialog. 0 leaves the
 * player's volume unchanged; the timer and the sound previews read it with getInt("tone_volume").
 */
public class VolumePreference extends DialogPreference {

    private SeekBar seekBar;

    public VolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(99);
        seekBar.setProgress(getPersistedInt(0));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && seekBar != null) {
            int value = seekBar.getProgress();
            if (callChangeListener(value))
                persistInt(value);
        }
    }
}
