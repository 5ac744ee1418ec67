/*
 * Converts an "hh:mm:ss" duration string to seconds and computes a per-field difference between
 * two dates, both through Calendar in the default time zone.
 */
package com.app.pokktsdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * For example, "01:02:03" gives 3723. Because hh is the 12-hour field read back through
     * Calendar.HOUR, "12:00:30" parses as 0 hours and gives 30. Strings rejected by
     * TellalinAdManager.isValidString, and any parse failure, give 0.
     */
    public static long parseDurationSeconds(String durationString) {
        long totalDurationSeconds = 0;

        try {
            if (!TellalinAdManager.isValidString(durationString))
                return totalDurationSeconds;

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.US);
            Date dateObj = sdf.parse(durationString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);

            int hours = cal.get(Calendar.HOUR);
            int minutes = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);

            totalDurationSeconds = hours * 60 * 60 + minutes * 60 + seconds;
        } catch (Exception exp) {
            Logger.printStackTrace("Could not format duration", exp);
        }
        return totalDurationSeconds;
    }

    /**
     * Returns {years, months, days}, with the arguments swapped first so the earlier date is
     * subtracted. Fields are subtracted separately without borrowing, so Jan 31 to Feb 1 of the
     * same year gives {0, 1, -30}.
     */
    public static int[] getDateDifference(Date dateOne, Date dateTwo) {
        int timeDifference[] = new int[3];

        if (dateTwo.before(dateOne))
            timeDifference = getDateDifference(dateTwo, dateOne);
        else {
            Calendar calDateOne = Calendar.getInstance();
            calDateOne.setTime(dateOne);

            int yearOne = calDateOne.get(Calendar.YEAR);
            int monthOne = calDateOne.get(Calendar.MONTH);
            int daysOne = calDateOne.get(Calendar.DAY_OF_MONTH);

            Calendar calDateTwo = Calendar.getInstance();
            calDateTwo.setTime(dateTwo);

            int yearTwo = calDateTwo.get(Calendar.YEAR);
            int monthTwo = calDateTwo.get(Calendar.MONTH);
            int daysTwo = calDateTwo.get(Calendar.DAY_OF_MONTH);

            timeDifference[0] = yearTwo - yearOne;
            timeDifference[1] = monthTwo - monthOne;
            timeDifference[2] = daysTwo - daysOne;
        }
        return timeDifference;
    }
}
