package com.quanozo.metproject.api;

/**
 * Type của request.
 * FAILED | SUCCESS
 */
public enum ResponseType {
    /*Thất bại*/
    FAILED,
    /*Thành công*/
    SUCCESS
}
