// Stand-in for bigkoo Android-PickerView's date picker (com.bigkoo.pickerview.view.TimePickerView):
// a dialog holding Android's DatePicker (spinner mode) within the allowed range, with cancel and
// confirm buttons; confirm hands the chosen date to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final AlertDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, final Integer submitColor,
                          final Integer cancelColor, Calendar startDate, Calendar endDate) {
        // Android's spinner DatePicker in an AlertDialog takes the place of the library's own
        // wheel view, so only a year, month and day can be picked.
        final DatePicker picker = new DatePicker(context, null, android.R.attr.datePickerStyle,
                android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        if (startDate != null) {
            picker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            picker.setMaxDate(endDate.getTimeInMillis());
        }
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.clear();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        if (listener != null) {
                            // In this stub the View passed to the listener is the DatePicker. The
                            // library passes the view the picker was shown from, if one was given.
                            listener.onTimeSelect(chosen.getTime(), picker);
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (submitColor != null && submit != null) {
                    submit.setTextColor(submitColor);
                }
                if (cancelColor != null && cancel != null) {
                    cancel.setTextColor(cancelColor);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
