/*
 * The three join states that Match stores in its join-type field.
 */
package com.quanozo.metproject.entity.enums;

public enum MatchJoinType
{
    NONE,
    NOT_JOIN,
    JOINED
}
