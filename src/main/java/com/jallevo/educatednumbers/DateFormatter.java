/*
 * Reformats a yyyy-MM-dd date string into the device locale's default date style, and returns the
 * input unchanged when it cannot be parsed.
 */
package com.jallevo.educatednumbers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter {
    public static String formatDate(String date) {
        try {
            return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
