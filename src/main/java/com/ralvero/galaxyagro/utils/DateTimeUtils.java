/*
 * Wraps a DatePickerDialog and adds a few static date-text helpers. getDate opens the dialog on
 * today and can limit it to min and max dates read with the same pattern. When the user picks a
 * day, it formats that day with the pattern and hands it to the SetDateTime receiver given at
 * construction. Every formatter uses the US locale, so digits and month names do not follow the
 * device language.
 */
package com.ralvero.galaxyagro.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date picker whose result goes to a SetDateTime, plus date text helpers.
 */
public class DateTimeUtils {

    private Context mContext;
    /**
     * Null when built with the two-argument constructor; the dialog then uses mContext.
     */
    private Activity mActivity;
    private SetDateTime setDateTime;

    public DateTimeUtils(Context context, SetDateTime setDateTime) {
        this.mContext = context;
        this.setDateTime = setDateTime;
    }

    public DateTimeUtils(Context context, Activity activity, SetDateTime setDateTime) {
        this.mContext = context;
        this.mActivity = activity;
        this.setDateTime = setDateTime;
    }

    public void getDate(String format) {
        getDate(format, null, null);
    }

    /**
     * Opens a date picker on today. minDate and maxDate (in the same format, or null) limit the
     * choice. The picked date goes to setDate in the given format.
     */
    public void getDate(final String format, String minDate, String maxDate) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        final Calendar calendar = Calendar.getInstance();
        // Showing a dialog needs an activity window, so mContext on its own works only when it is
        // itself an activity.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity != null ? mActivity : mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are replaced; the time fields keep the moment
                        // the dialog opened, which shows up if the format has a time part.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        setDateTime.setDate(dateFormat.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // An unreadable minDate jumps to the catch, so maxDate is then not applied either; the
        // dialog still opens.
        try {
            if (minDate != null) {
                datePickerDialog.getDatePicker().setMinDate(dateFormat.parse(minDate).getTime());
            }
            if (maxDate != null) {
                datePickerDialog.getDatePicker().setMaxDate(dateFormat.parse(maxDate).getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }

    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    /**
     * Days from fromDate to toDate counting both, so the same day gives 1. 0 when a date cannot be
     * read.
     */
    public static int getCountOfDays(String format, String fromDate, String toDate) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            long difference = dateFormat.parse(toDate).getTime() - dateFormat.parse(fromDate).getTime();
            // Rounding absorbs a daylight-saving hour: with toDate two days after fromDate,
            // 172,800,000 ms (or an hour less) gives 2.0 or about 1.96, which rounds to 2, plus 1
            // gives 3. A toDate one day before fromDate gives 0.
            return (int) Math.round(difference / (double) TimeUnit.DAYS.toMillis(1)) + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * dd-MM-yyyy to yyyy-MM-dd; "" when the date cannot be read.
     */
    public static String getDatabaseDateFormat(String date) {
        try {
            Date parsed = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Receives getDate's result as text in the caller's format.
     */
    public interface SetDateTime {
        void setDate(String date);

        void setTime(String time);
    }
}
