package com.quanozo.metproject.api;

/**
 * Reason for request failded.
 * INTERNET_DISCONNECT | TIME_OUT
 */
public enum RequestFailedReason {

    /*Không có kết nối internet*/
    INTERNET_DISCONNECT,

    /*Hết thời gian*/
    TIME_OUT
}
