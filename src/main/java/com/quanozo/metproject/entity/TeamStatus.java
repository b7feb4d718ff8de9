/*
 * Holds one post made by a Member within a Team: its PostType, a Date plus a preformatted time
 * string, text content, like and comment counts, whether it is liked, and two photo lists. All
 * accessors store and return values directly, so lists and referenced objects are shared with
 * callers rather than copied.
 */
package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.PostType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TeamStatus implements Serializable
{
    private long mId;
    private Member mMember;
    private Team mTeam;
    private PostType mPostType;
    private Date mDateTime;
    private String mContent;
    /**
     * These counts are plain ints defaulting to 0. setLike does not adjust mNumberLike, and
     * nothing here updates mNumberComment, so callers must change each count alongside the action
     * it reflects.
     */
    private int mNumberLike;
    private int mNumberComment;
    /**
     * The accessor pair for this flag is isLike and setLike, which gives a JavaBean property named
     * like rather than isLike.
     */
    private boolean mIsLike;
    private String mTimeStr;
    /**
     * The list is stored by reference, so changes made through the object returned by getPhoto
     * show up in this status. It is null until set, not an empty list.
     */
    private List<Photo> photo;
    /**
     * This is a separate list from photo. Nothing enforces that it has the same size or order, so
     * pairing the two by index is up to callers.
     */
    private List<Photo> thumb;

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

    public PostType getPostType()
    {
        return mPostType;
    }

    public void setPostType(PostType mPostType)
    {
        this.mPostType = mPostType;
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

    public int getNumberLike()
    {
        return mNumberLike;
    }

    public void setNumberLike(int mNumberLike)
    {
        this.mNumberLike = mNumberLike;
    }

    public int getNumberComment()
    {
        return mNumberComment;
    }

    public void setNumberComment(int mNumberComment)
    {
        this.mNumberComment = mNumberComment;
    }

    public boolean isLike()
    {
        return mIsLike;
    }

    public void setLike(boolean mIsLike)
    {
        this.mIsLike = mIsLike;
    }

    public Team getTeam()
    {
        return mTeam;
    }

    public void setTeam(Team mTeam)
    {
        this.mTeam = mTeam;
    }

    public String getTimeStr()
    {
        return mTimeStr;
    }

    public void setTimeStr(String mTimeStr)
    {
        this.mTimeStr = mTimeStr;
    }

    public List<Photo> getPhoto()
    {
        return photo;
    }

    public void setPhoto(List<Photo> photo)
    {
        this.photo = photo;
    }

    public List<Photo> getThumb()
    {
        return thumb;
    }

    public void setThumb(List<Photo> thumb)
    {
        this.thumb = thumb;
    }
}
