/*
 * Holds one comment on a TeamStatus post: an id, the author Member, a Date, the text, and a
 * preformatted time string. It is a plain holder whose setters assign without checks or copying.
 */
package com.quanozo.metproject.entity;

import java.io.Serializable;
import java.util.Date;

public class TeamStatusComment implements Serializable
{
    private long mId;
    private Member mMember;
    private Date mDateTime;
    private String mContent;
    /**
     * This string is independent of mDateTime, so setting one does not refresh the other.
     */
    private String mTimeStr;

    public long getId()
    {
        return mId;
    }

    public void setId(long mId)
    {
        this.mId = mId;
    }

    public Member getMember()
    {
        return mMember;
    }

    public void setMember(Member mMember)
    {
        this.mMember = mMember;
    }

    public Date getDateTime()
    {
        return mDateTime;
    }

    public void setDateTime(Date mDateTime)
    {
        this.mDateTime = mDateTime;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String mContent)
    {
        this.mContent = mContent;
    }

    public String getTimeStr()
    {
        return mTimeStr;
    }

    public void setTimeStr(String mTimeStr)
    {
        this.mTimeStr = mTimeStr;
    }
}
