/*
 * Plain data holder for one comment: an id, the comment text, the Member who wrote it, a Date, and
 * a separate preformatted time string. Getters and setters only store and return values, with no
 * validation or copying.
 */
package com.quanozo.metproject.entity;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable
{
    private long mId;
    /**
     * This field is kept apart from mDate and nothing here derives one from the other, so callers
     * must set both to keep them in step.
     */
    private String mTimeString;
    private String mContentComment;
    private Member mMember;
    private Date mDate;

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public String getTimeString()
    {
        return mTimeString;
    }

    public void setTimeString(String mTimeString)
    {
        this.mTimeString = mTimeString;
    }

    public String getContentComment()
    {
        return mContentComment;
    }

    public void setContentComment(String contentComment)
    {
        this.mContentComment = contentComment;
    }

    public Member getMember()
    {
        return mMember;
    }

    public void setMember(Member member)
    {
        mMember = member;
    }

    public Date getDate()
    {
        return mDate;
    }

    public void setDate(Date date)
    {
        mDate = date;
    }
}
