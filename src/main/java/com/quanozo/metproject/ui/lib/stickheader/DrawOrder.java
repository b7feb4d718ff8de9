/*
 * Two choices for whether sticky headers are drawn over or under list items.
 */
package com.quanozo.metproject.ui.lib.stickheader;

public enum DrawOrder {
    OverItems, UnderItems
}
