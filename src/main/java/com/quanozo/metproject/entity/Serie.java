package com.quanozo.metproject.entity;

import java.io.Serializable;

/**
 * Hang dau (bang xep hang) cua giai dau.
 */
public class Serie implements Serializable
{
    private long mId;
    private String mName;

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
}
