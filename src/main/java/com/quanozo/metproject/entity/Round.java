package com.quanozo.metproject.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Vong dau trong giai.
 */
public class Round implements Serializable
{
    private long mId;
    private String mName;
    private Date mStartDate;
    private Date mEndDate;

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
}
