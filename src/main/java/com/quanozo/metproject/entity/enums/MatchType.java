/*
 * The lifecycle state of a Match: not started, live or finished.
 */
package com.quanozo.metproject.entity.enums;

public enum MatchType
{
    NOT_START,
    LIVE,
    FINNISH
}
