package com.quanozo.metproject.entity;

import java.io.Serializable;

/**
 * San dau.
 */
public class Stadium implements Serializable
{
    private String mName;

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }
}
