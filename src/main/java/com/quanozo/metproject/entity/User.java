package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.UserRole;

import java.io.Serializable;

/**
 * Nguoi dung dang nhap.
 */
public class User implements Serializable
{
    private long mId;
    private String mUserName;
    private String mName;
    private String mEmail;
    private String mAvatar;
    private String mPhoneNumber;
    private String mAddress;
    private String mToken;
    private UserRole mRole;
    private Team mTeam;
    private int mScore;
    private int mPlayed;

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName(String userName)
    {
        mUserName = userName;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public void setAvatar(String avatar)
    {
        mAvatar = avatar;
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

    public String getToken()
    {
        return mToken;
    }

    public void setToken(String token)
    {
        mToken = token;
    }

    public UserRole getRole()
    {
        return mRole;
    }

    public void setRole(UserRole role)
    {
        mRole = role;
    }

    public Team getTeam()
    {
        return mTeam;
    }

    public void setTeam(Team team)
    {
        mTeam = team;
    }

    public int getScore()
    {
        return mScore;
    }

    public void setScore(int score)
    {
        mScore = score;
    }

    public int getPlayed()
    {
        return mPlayed;
    }

    public void setPlayed(int played)
    {
        mPlayed = played;
    }
}
