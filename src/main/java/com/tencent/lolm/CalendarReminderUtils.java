/*
 * Keeps a calendar of the app's own in the system calendar provider, adds events to it with a
 * reminder, and deletes those events by title. The calendar is found by matching its account type
 * against CALENDARS_ACCOUNT_TYPE. If none exists it is created through a sync-adapter URI and then
 * looked up again. setCalendarAccountStrs changes the static strings that every other method
 * reads, so it has to run before them.
 */
package com.tencent.lolm;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminderUtils {

    /**
     * Name, account and display strings used to create the calendar; ACCOUNT_TYPE is also the key
     * checkCalendarAccount matches on.
     */
    private static String CALENDARS_NAME = "com.tencent.lolm";
    private static String CALENDARS_ACCOUNT_NAME = "英雄联盟手游";
    private static String CALENDARS_ACCOUNT_TYPE = "英雄联盟手游";
    private static String CALENDARS_DISPLAY_NAME = "英雄联盟手游";
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";


    /**
     * If the account type is changed after a calendar already exists, checkCalendarAccount no
     * longer finds the old calendar and a new one is created.
     */
    public static void setCalendarAccountStrs(String name,String account_name,String type,String display_name) {
        CALENDARS_NAME = name;
        CALENDARS_ACCOUNT_NAME = account_name;
        CALENDARS_ACCOUNT_TYPE = type;
        CALENDARS_DISPLAY_NAME = display_name;

    }

    /**
     * 检查是否存在现有账户，不存在则添加，返回账户id，失败返回-1
     */
    private static int checkAndAddCalendarAccount(Context context) {
        int oldId =  checkCalendarAccount(context);
        if(oldId >= 0){
            return oldId;
        }else{
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                // After a successful insert the id is read back with a fresh lookup rather than
                // taken from addId, so it comes from the same matching rule that later calls use.
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在现有账户，存在则返回账户id，否则返回-1
     */
    private static int checkCalendarAccount(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null,
                null);

        if(cursor == null){
            if(cursor != null){
                cursor.close();
            }
            return -1;
        }

        try{
            int count = cursor.getCount();

            if(count <= 0){
                return -1;
            }

            // Visits each calendar in cursor order and returns the _ID of the first one whose
            // ACCOUNT_TYPE equals CALENDARS_ACCOUNT_TYPE; no match gives -1.
            for (int i = 0; i <= count-1; i++) {
                if(i == 0){
                    cursor.moveToFirst();
                }else{
                    cursor.moveToNext();
                }

                String type = cursor.getString(cursor.getColumnIndex(Calendars.ACCOUNT_TYPE));
                if (type.equals(CALENDARS_ACCOUNT_TYPE)) {
                    return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                }
            }

            return -1;
        }finally {
            // The finally block closes the cursor on every return inside the try.
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * 添加日历账户，账户创建成功则返回账户id，否则返回-1
     */
    private static long addCalendarAccount(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(Calendars.NAME, CALENDARS_NAME);

        value.put(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // Creating a row in Calendars requires acting as a sync adapter for the account, so the
        // name and type in these parameters must match the values put above.
        calendarUri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE).build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the trailing numeric id from the returned URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Times are epoch milliseconds; for example, begin 1,000,000 and end 4,600,000 give a one-hour
     * event. Returns silently for a null context or when no calendar id can be obtained.
     */
    public static void addCalendarEvent(Context context, String title, String description,long alarmBeginTime,long alarmEndTime){

        if (context == null) {
            return;
        }

        int calId = checkAndAddCalendarAccount(context); //获取日历账户的id
        if (calId < 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        // The round trip through Calendar leaves the millisecond value unchanged.
        calendar.setTimeInMillis(alarmBeginTime);
        long startTime = calendar.getTime().getTime();

        calendar.setTimeInMillis(alarmEndTime);
        long endTime = calendar.getTime().getTime();


        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        event.put(CalendarContract.Events.HAS_ALARM, 0);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getDisplayName());

        //插入事件，返回uri
        Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);

        // The reminder needs the event id parsed from this URI, so it is added only when the event
        // insert succeeded.
        if (newEvent != null) {
            Log.i("LGame","Calendar event uri: " + newEvent);
            long id = ContentUris.parseId(newEvent);
            //提醒
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            //事件开始时提醒
            values.put(CalendarContract.Reminders.MINUTES, 0);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
            if (uri != null) {
                Log.i("LGame","Calendar reminder uri: " + uri);
            }
        }
    }

    /**
     * Deletes every event in the app calendar whose title exactly equals title; a null or empty
     * title deletes nothing.
     */
    public static void deleteCalendarEvent(Context context, String title) {

        if(context == null){
            return;
        }

        // Only the events of this app's calendar are queried, so the user's own events with the
        // same title stay.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null,
                CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[]{String.valueOf(checkCalendarAccount(context))},
                null);

        if(eventCursor == null){
            if(eventCursor != null){
                eventCursor.close();
            }
            return;
        }

        try {
            // If the app calendar does not exist, the query above runs with id -1 and returns no
            // rows.
            if(eventCursor.getCount() > 0){
                eventCursor.moveToFirst();

                while (!eventCursor.isAfterLast()) {
                    String eventTitle = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        int id = eventCursor.getInt(eventCursor
                                .getColumnIndex(CalendarContract.Calendars._ID));

                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), id);

                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // The scan stops only when delete returns -1; otherwise each match is
                        // deleted and the scan goes on.
                        if (rows == -1) {
                            return;
                        }
                    }
                    eventCursor.moveToNext();
                }
            }

        }finally {
            if(eventCursor != null){
                eventCursor.close();
            }
        }
    }


    /**
     * Logs every column of every row at the given URI at error level; unlike the other methods
     * here, it is an instance method and takes an Activity.
     */
    public void queryCalendarData(Uri uri, Activity context){
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        while (cursor.moveToNext())
        {
            int columnCount = cursor.getColumnCount();
            Log.e("TAG", "columnCount :" + columnCount);


            for (int i = 0; i < columnCount; i++)
            {
                String colName = cursor.getColumnName(i);

                Log.e("TAG", colName + " : " + cursor.getString(cursor.getColumnIndex(colName)));
            }
        }
        cursor.close();
    }
}
