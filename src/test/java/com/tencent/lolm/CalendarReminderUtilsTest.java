package com.tencent.lolm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job A-11: a calendar event with its reminder is added through lgame, then deleted by title. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderUtilsTest {
    /** In-memory stand-in for the system calendar provider: the tables and columns the app uses. */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT,"
                    + " account_type TEXT, calendar_displayName TEXT, visible INTEGER, calendar_color INTEGER,"
                    + " calendar_access_level INTEGER, sync_events INTEGER, calendar_timezone TEXT,"
                    + " ownerAccount TEXT, canOrganizerRespond INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, description TEXT,"
                    + " calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                    + " method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String table = uri.getPathSegments().get(0);
            long id = db.insert(table, null, values);
            return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + table), id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[] {uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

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
