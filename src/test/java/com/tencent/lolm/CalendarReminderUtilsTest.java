package com.tencent.lolm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import host.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job A-11: a calendar event with its reminder is added through lgame, then deleted by title. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    private lgame launch() {
        lgame activity = Robolectric.buildActivity(lgame.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addThenDeleteEvent() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        lgame activity = launch();
        activity.addCalendarEvent("T", "D", 1700000000000L, 1700003600000L);

        assertEquals(1, count(CalendarContract.Calendars.CONTENT_URI, "account_type = ?", "Wild Rift"));
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, "title = ?",
                new String[] {"T"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1700000000000L, c.getLong(c.getColumnIndex("dtstart")));
            String eventId = c.getString(c.getColumnIndex("_id"));
            assertEquals(1, count(CalendarContract.Reminders.CONTENT_URI, "event_id = ? AND minutes = ? AND method = ?",
                    eventId, "0", String.valueOf(CalendarContract.Reminders.METHOD_ALERT)));
        }

        CalendarReminderUtils.deleteCalendarEvent(app, "T");
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, null));
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI, null));
    }

    @Test
    public void deleteLeavesTheUsersOwnEventWithTheSameTitle() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ContentValues own = new ContentValues();
        own.put(CalendarContract.Events.TITLE, "T");
        own.put(CalendarContract.Events.CALENDAR_ID, 99);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, own);
        launch().addCalendarEvent("T", "D", 1700000000000L, 1700003600000L);

        CalendarReminderUtils.deleteCalendarEvent(app, "T");
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, "calendar_id = ?", "99"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI, null));
    }

    @Test
    public void withoutPermissionNothingIsInserted() {
        lgame activity = launch();
        activity.addCalendarEvent("T", "D", 1700000000000L, 1700003600000L);

        assertEquals(0, count(CalendarContract.Calendars.CONTENT_URI, null));
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI, null));
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI, null));
    }
}
