/*
 * The kind of event a Movement records: a score, a yellow card or a red card.
 */
package com.quanozo.metproject.entity.enums;

public enum MovementType
{
    SCORE,
    YELLOW_CARD,
    RED_CARD
}
