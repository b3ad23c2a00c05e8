package com.cybenex.util;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.cybenex.content.new_models.Content;

import java.util.Date;

/**
 * Hands an event item to the device calendar: opens the calendar's "new event" screen filled with
 * the item's title, description, place and start/end times, for the user to save.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /**
     * Nothing is saved here: the calendar app shows its new-event screen and the user decides
     * whether to keep the event.
     */
    public static void addToCalendar(Context context, Content content) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, content.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, content.getDescriptionText());
        // A location is added only when there is one, so an empty string never fills the
        // calendar's place field.
        if (!TextUtils.isEmpty(content.getWhere())) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, content.getWhere());
        }
        // A start or end time that fails to parse is left out, and the calendar app fills in its
        // own.
        Date start = DateUtils.parseIsoDate(content.getStartedOn());
        Date end = DateUtils.parseIsoDate(content.getEndedOn());
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime());
        }
        // Starting an activity from a non-Activity context, such as the application context, needs
        // NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
