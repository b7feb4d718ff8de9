package com.quanozo.metproject.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Giai dau.
 */
public class League implements Serializable
{
    private long mId;
    private String mName;
    private String mPoster;
    private Date mStartDate;
    private Date mEndDate;
    private String mPlace;
    private String mAddress;

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getPoster()
    {
        return mPoster;
    }

    public void setPoster(String poster)
    {
        mPoster = poster;
    }

    public Date getStartDate()
    {
        return mStartDate;
    }

    public void setStartDate(Date startDate)
    {
        mStartDate = startDate;
    }

    public Date getEndDate()
    {
        return mEndDate;
    }

    public void setEndDate(Date endDate)
    {
        mEndDate = endDate;
    }

    public String getPlace()
    {
        return mPlace;
    }

    public void setPlace(String place)
    {
        mPlace = place;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }
}
