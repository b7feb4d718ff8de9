package com.quanozo.metproject.entity;

import java.io.Serializable;

/**
 * Doi bong: thong tin, thanh tich va vi tri tren bang xep hang.
 */
public class Team implements Serializable
{
    private long mId;
    private String mName;
    private String mPhoneNumber;
    private String mAddress;
    private String mLogo;
    private String mCover;
    private int mPlayed;
    private int mPoints;
    private int mWin;
    private int mDrawn;
    private int mLost;
    private int mGoalRate;
    private float mFifaPoints;
    private String mSerie;
    private int mPosition;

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

    public String getPhoneNumber()
    {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        mPhoneNumber = phoneNumber;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getLogo()
    {
        return mLogo;
    }

    public void setLogo(String logo)
    {
        mLogo = logo;
    }

    public String getCover()
    {
        return mCover;
    }

    public void setCover(String cover)
    {
        mCover = cover;
    }

    public int getPlayed()
    {
        return mPlayed;
    }

    public void setPlayed(int played)
    {
        mPlayed = played;
    }

    public int getPoints()
    {
        return mPoints;
    }

    public void setPoints(int points)
    {
        mPoints = points;
    }

    public int getWin()
    {
        return mWin;
    }

    public void setWin(int win)
    {
        mWin = win;
    }

    public int getDrawn()
    {
        return mDrawn;
    }

    public void setDrawn(int drawn)
    {
        mDrawn = drawn;
    }

    public int getLost()
    {
        return mLost;
    }

    public void setLost(int lost)
    {
        mLost = lost;
    }

    public int getGoalRate()
    {
        return mGoalRate;
    }

    public void setGoalRate(int goalRate)
    {
        mGoalRate = goalRate;
    }

    public float getFifaPoints()
    {
        return mFifaPoints;
    }

    public void setFifaPoints(float fifaPoints)
    {
        mFifaPoints = fifaPoints;
    }

    public String getSerie()
    {
        return mSerie;
    }

    public void setSerie(String serie)
    {
        mSerie = serie;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public void setPosition(int position)
    {
        mPosition = position;
    }
}
