/*
 * Shows a 24-hour time picker in a dialog and returns the picked time as a string through a
 * callback. The constructor's initial string fills the picker, onTimeChanged rewrites timePicked
 * on each change, and the confirm button passes the latest value to the callback.
 */
package com.zendedor.promodoro.activity.profile.student;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.zendedor.promodoro.R;

public class SelectTime implements TimePicker.OnTimeChangedListener {

    Context context;
    TimePicker timePicker;

    /**
     * Hour and minute separated by a colon; both parts must parse as integers for show to work.
     */
    String timePicked;

    public SelectTime(String timePicked) {
        this.timePicked = timePicked;
    }

    public interface selectTimeInterface {
        void OnOkButtonPressed(String string);
        void OnCancelButtonPressed();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Zero-pads both fields, so hour 9 and minute 5 give "09:05".
        timePicked = String.format("%02d:%02d",hourOfDay,minute);
    }

    public void show(Context context, LayoutInflater inflater, String message, final selectTimeInterface postrun) {

        this.context = context;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,R.style.PromodoroDialog);

        final View dialogView = inflater.inflate(R.layout.select_timer, null,false);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(message);

        timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(this);

        // For example "7:30" sets 7 and 30, while a value with no colon leaves result with one
        // element and makes result[1] out of range.
        String [] result = timePicked.split(":");
        timePicker.setCurrentHour(Integer.valueOf(result[0]));
        timePicker.setCurrentMinute(Integer.valueOf(result[1]));

        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Sends the last picked time, or the constructor's string unchanged if the picker
                // never reported a change.
                postrun.OnOkButtonPressed(timePicked);
            }
        });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                postrun.OnCancelButtonPressed();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }
}
