/*
 * Builds a dialog in code that holds a calendar-less date picker, a 24-hour time picker and a row
 * of two buttons. setData fills the pickers from a "yyyy-MM-dd HH:mm" string, falling back to the
 * current time, and it shows or hides the remove button. OK turns the picked values into epoch
 * milliseconds with whole minutes, through getSelectedTime. Both buttons call the ResultHandler
 * first and then dismiss the dialog, so the dismiss listener always runs after the handler. The
 * dialog appears only when show() is called.
 */
package com.garnonia.mo.client.widgets.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.garnonia.lib.androidtools.util.DateUtil;

import java.util.Calendar;

/**
 * The reminder time picker of a to-do: a date and a time. OK hands the chosen time in
 * milliseconds to the ResultHandler; the remove button (shown only when a time is already set)
 * clears it through cancle().
 */
public class TodoListDatePickerView {

    public interface ResultHandler {
        void handle(long time);

        void cancle();
    }

    /**
     * Must match the layout of the date string passed in; a string that does not parse falls back
     * to the current time.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Button removeButton;

    /**
     * @param date the time shown first, "yyyy-MM-dd HH:mm" (DateUtil.getDate)
     */
    public TodoListDatePickerView(Context context, ResultHandler handler, String date, int removeTextResId,
                                  DialogInterface.OnDismissListener dismissListener) {
        // This form always shows the remove button.
        this(context, handler, date, true, removeTextResId, dismissListener);
    }

    /**
     * @param isTimeSetted whether the to-do has a reminder already, which the remove button clears
     */
    public TodoListDatePickerView(Context context, final ResultHandler handler, String date, boolean isTimeSetted,
                                  int removeTextResId, DialogInterface.OnDismissListener dismissListener) {
        dialog = new Dialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Shows only the spinner fields, without the calendar.
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        content.addView(datePicker);
        content.addView(timePicker);

        LinearLayout buttons = new LinearLayout(context);
        removeButton = new Button(context);
        removeButton.setText(removeTextResId);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs before dismiss, so it has finished by the time the dismiss
                // listener fires.
                handler.cancle();
                dialog.dismiss();
            }
        });
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(getSelectedTime());
                dialog.dismiss();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row into equal halves. The second
        // button gets a copy of the params rather than the same object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(removeButton, lp);
        buttons.addView(okButton, new LinearLayout.LayoutParams(lp));
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.setOnDismissListener(dismissListener);
        // Must come after removeButton is created, because setData changes its visibility.
        setData(date, isTimeSetted);
    }

    public void setData(String date) {
        setData(date, true);
    }

    public void setData(String date, boolean isTimeSetted) {
        // Starts from the current time, so a null or unparsable date leaves the pickers at "now".
        Calendar calendar = Calendar.getInstance();
        java.util.Date parsed = DateUtil.parse(date, FORMAT);
        if (parsed != null) {
            calendar.setTime(parsed);
        }
        // Calendar.MONTH and DatePicker months both count from 0, so the value is passed on
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        removeButton.setVisibility(isTimeSetted ? View.VISIBLE : View.GONE);
    }

    long getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0 here and milliseconds on the next line, so picking 09:05 gives
        // exactly 09:05:00.000 in the device's default time zone.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void show() {
        dialog.show();
    }
}
