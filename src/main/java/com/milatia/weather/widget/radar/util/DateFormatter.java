/*
 * Formats instants as text, either in a fixed UTC offset or in a named time zone, using Joda-Time
 * patterns or the user's date setting. The date methods read DATE_FORMAT from shared preferences.
 * An empty value or SYSTEM_DATE_FORMAT selects the device's date format setting, falling back to
 * the medium date format, and any other value is used as a Joda pattern in the resource locale. A
 * formatting failure is logged and produces an empty string.
 */
package com.milatia.weather.widget.radar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    public static String formatTime(long timeMillis, int offset, String pattern) {
        try {
            DateTimeFormatter df = DateTimeFormat.forPattern(pattern);
            // offset is in milliseconds east of UTC; for example, 19800000 gives a +05:30 zone. An
            // out-of-range offset throws, and the method returns an empty string.
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            return df.print(new DateTime(timeMillis, timeZone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatDate(Context context, long timeMillis, int offset) {

        try {
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dateTime = new DateTime(timeMillis, timeZone);

            // The pattern is read on every call, so a changed preference applies from the next
            // format onward.
            String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String dateFormatString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormat;
                // An empty device setting falls back to the medium date format of the context's
                // locale.
                if (TextUtils.isEmpty(dateFormatString)) {
                    dateFormat = DateFormat.getMediumDateFormat(context);
                } else {
                    dateFormat = new SimpleDateFormat(dateFormatString, LocaleHelper.getCurrentLocale(context.getResources()));
                }
                // Without this, the java.text formatter would use the device zone, and near
                // midnight the printed day could differ from the local day at the given offset.
                dateFormat.setTimeZone(timeZone.toTimeZone());
                return dateFormat.format(dateTime.getMillis()).trim();
            } else {
                // An invalid stored pattern throws here, and the method returns an empty string.
                DateTimeFormatter df = DateTimeFormat.forPattern(pattern).withLocale(LocaleHelper.getCurrentLocale(context.getResources()));
                return df.print(dateTime);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static String formatCurrentTime(int offset, String pattern) {
        try {
            DateTimeFormatter df = DateTimeFormat.forPattern(pattern);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(offset);
            return df.print(new DateTime(System.currentTimeMillis(), timeZone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatInTimeZone(Context context, long time, String timeZone) {
        try {
            // A null context or null zone id returns an empty string before any lookup.
            if (context == null || timeZone == null) {
                return "";
            }

            // java.util.TimeZone maps an unknown id to GMT instead of failing, so a misspelled id
            // formats in UTC.
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime dateTime = new DateTime(time, dateTimeZone);

            String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                String dateFormatString = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormat;
                if (TextUtils.isEmpty(dateFormatString)) {
                    dateFormat = DateFormat.getMediumDateFormat(context);
                } else {
                    dateFormat = new SimpleDateFormat(dateFormatString, LocaleHelper.getCurrentLocale(context.getResources()));
                }
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                return dateFormat.format(dateTime.getMillis()).trim();
            } else {
                DateTimeFormatter df = DateTimeFormat.forPattern(pattern).withLocale(LocaleHelper.getCurrentLocale(context.getResources()));
                return df.print(dateTime);
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    private static String formatDayInZone(long time, String timeZone, String pattern) {
        try {
            DateTimeFormatter df = DateTimeFormat.forPattern(pattern);
            DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            return df.print(new DateTime(time, dateTimeZone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Prefixes the weekday abbreviation in the given zone unless the formatted date already begins
     * with it. For example, with day Tue, a date text that already starts with Tue stays as it is,
     * while a date without the weekday gets "Tue, " in front.
     */
    public static String formatDate(Context context, String timeZone) {
        StringBuilder builder = new StringBuilder();
        String day = formatDayInZone(System.currentTimeMillis(), timeZone, "EEE");
        String date = formatInTimeZone(context, System.currentTimeMillis(), timeZone);
        // If formatDayInZone failed, day is empty, startsWith returns true, and no prefix is
        // added.
        if (!date.startsWith(day)) {
            builder.append(day).append(", ");
        }
        builder.append(date);
        return builder.toString().trim();
    }
}
