/*
 * Holds one notification: id, text, a Date, a separately stored date string, an int type and a
 * target id. Unlike the other entities here, its accessor names keep the m prefix (getmNotiID,
 * setmType), so callers must use those exact names.
 */
package com.quanozo.metproject.entity;

import java.io.Serializable;
import java.util.Date;

public class NotificationObject implements Serializable
{
    private long mNotiID;
    private String mContentNoti;
    private Date mDateNoti;
    /**
     * The type is a raw int with no enum or range check, and the meaning of each code is not
     * defined in this class.
     */
    private int mType;
    /**
     * The target id is a plain long that defaults to 0. Which kind of object it points to is not
     * fixed here.
     */
    private long mTargetId;
    private String mDateStr;

    public long getmNotiID() {
        return mNotiID;
    }

    public void setmNotiID(long mNotiID) {
        this.mNotiID = mNotiID;
    }

    public String getmContentNoti() {
        return mContentNoti;
    }

    public void setmContentNoti(String mContentNoti) {
        this.mContentNoti = mContentNoti;
    }

    public Date getmDateNoti() {
        return mDateNoti;
    }

    public void setmDateNoti(Date mDateNoti) {
        this.mDateNoti = mDateNoti;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public long getmTargetId() {
        return mTargetId;
    }

    public void setmTargetId(long mTargetId) {
        this.mTargetId = mTargetId;
    }

    public String getmDateStr() {
        return mDateStr;
    }

    public void setmDateStr(String mDateStr) {
        this.mDateStr = mDateStr;
    }
}
