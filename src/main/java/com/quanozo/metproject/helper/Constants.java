/*
 * Shared string keys for Intent and Bundle extras, such as the match id and notification extras
 * put by FCMMessageHandler, plus date and time format patterns.
 */
package com.quanozo.metproject.helper;

public class Constants {
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_MATCH_ID = "match_id";
    public static final String KEY_MATCH = "match";
    public static final String KEY_TEAM = "team";

    public static final String KEY_TEAM_LIST = "team_list";
    public static final String KEY_MEMBER = "member";

    public static final String KEY_LEAGUES = "leagues";
    public static final String KEY_TEAM_STATUS = "team_status";
    public static final String KEY_MATCH_LIST = "team_list";

    /**
     * hh is the 12-hour clock and a the AM/PM marker, so a time renders like 07:30 PM.
     */
    public static final String WEEK_DATE_TIME = "E, dd MMM yyyy hh:mm a";
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String TIME_FORMAT = "hh:mm a";
}
