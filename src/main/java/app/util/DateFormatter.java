package app.util;

import com.cybenex.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The static formatter and calendars are shared; SimpleDateFormat and Calendar are not
 * thread-safe, so concurrent callers must not use them.
 */
public class DateFormatter {

    private static SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-d HH:mm:ss");

    private static SimpleDateFormat sdf = new SimpleDateFormat();
    private static Calendar mCal = Calendar.getInstance();
    private static Calendar eCal = Calendar.getInstance();

    public DateFormatter(){
    }

    /** Formats date with the shared "yyyy-MM-d HH:mm:ss" formatter (the feed poll's last sync time). */
    public static String format(Date date) {
        return sdfd.format(date);
    }

    /**
     * Re-formats date from fromPattern (read as UTC) to toPattern (in the device time zone), e.g.
     * "2020-01-02T15:04:05.000Z" with "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to "hh:mm aa". If parsing
     * fails, the input comes back unchanged.
     */
    public static String convert(String fromPattern, String toPattern, String date) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        from.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsed = from.parse(date);
            return parsed != null ? new SimpleDateFormat(toPattern).format(parsed) : date;
        } catch (ParseException e) {
            Utilities.Log(e);
            return date;
        }
    }

    /**
     * Converts "yyyy-MM-dd'T'HH:mm:ss" in UTC to "yyyy-MM-dd HH:mm:ss", e.g. "2020-05-01T10:20:30"
     * becomes "2020-05-01 10:20:30". If parsing fails, the input comes back unchanged.
     */
    public static String formatIsoDate(String dateString){
        Utilities.e("date change", dateString + "");
        // Local formatters shadow the static one, so this method never touches shared state.
        SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdfe = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfd.setTimeZone(TimeZone.getTimeZone("UTC" )) ;
        sdfe.setTimeZone(TimeZone.getTimeZone("UTC" )) ;
        try {
            Utilities.e("date change", dateString + "");
            Date date = sdfd.parse(dateString);
            if(date != null)
                dateString = sdfe.format(date);
        } catch (ParseException e) {
            Utilities.Log(e);
        }
        return dateString;
    }

}
