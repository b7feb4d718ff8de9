package com.quanozo.metproject.entity.enums;

/**
 * ordinal() gives LEFT 0 and RIGHT 1. Reordering the constants changes these values.
 */
public enum MovementDestination
{
    //Right: Thuoc ve doi thu | Left" minh
    LEFT,
    RIGHT
}
