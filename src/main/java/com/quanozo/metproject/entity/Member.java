/*
 * Mutable profile of one team member: id, avatar path, name, address, phone, email, user name,
 * role, team and two counters. Every accessor is a direct field read or write, so any object
 * passed in, such as a Team, is stored by reference and shared with the caller.
 */
package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.UserRole;

import java.io.Serializable;

/**
 * Thanh vien cua team
 */

public class Member implements Serializable
{
    /**
     * The id defaults to 0 until setId is called.
     */
    private long   mId;

    private String mPathAvatar;
    private String mNameMember;
    private String mAddressMember;
    private String mPhoneNumberMember;
    private String mEmailMember;
    private String mUserName;
    /**
     * Each UserRole carries its numeric level in mValue, so the role can be stored as an int and
     * compared by level. It is null until set.
     */
    private UserRole mRole;
    private Team mTeam;

    /**
     * mScore and mPlayed are independent int counters defaulting to 0. No setter rejects negative
     * values or keeps the two consistent with each other.
     */
    private int mScore;
    private int mPlayed;

    public String getPathAvatar()
    {
        return mPathAvatar;
    }

    public void setPathAvatar(String pathAvatar)
    {
        this.mPathAvatar = pathAvatar;
    }

    public String getNameMember()
    {
        return mNameMember;
    }

    public void setNameMember(String nameMember)
    {
        this.mNameMember = nameMember;
    }

    public String getAddressMember()
    {
        return mAddressMember;
    }

    public void setAddressMember(String addressMember)
    {
        this.mAddressMember = addressMember;
    }

    public String getPhoneNumberMember()
    {
        return mPhoneNumberMember;
    }

    public void setPhoneNumberMember(String phoneNumberMember)
    {
        this.mPhoneNumberMember = phoneNumberMember;
    }

    public String getEmailMember()
    {
        return mEmailMember;
    }

    public void setEmailMember(String emailMember)
    {
        this.mEmailMember = emailMember;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        this.mId = id;
    }

    public UserRole getRole()
    {
        return mRole;
    }

    public void setRole(UserRole mRole)
    {
        this.mRole = mRole;
    }

    public Team getTeam()
    {
        return mTeam;
    }

    public void setTeam(Team mTeam)
    {
        this.mTeam = mTeam;
    }

    public int getScore()
    {
        return mScore;
    }

    public void setScore(int mScore)
    {
        this.mScore = mScore;
    }

    public int getPlayed()
    {
        return mPlayed;
    }

    public void setPlayed(int mPlayed)
    {
        this.mPlayed = mPlayed;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String mUserName)
    {
        this.mUserName = mUserName;
    }
}
