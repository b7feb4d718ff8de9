package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.PostType;

import java.io.Serializable;

/**
 * Che do dang trang thai: cong khai hoac chi trong doi.
 */
public class PostStatus implements Serializable
{
    private PostType mType;
    private String mName;
    private int mLogo;

    public PostType getType()
    {
        return mType;
    }

    public void setType(PostType type)
    {
        mType = type;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public int getLogo()
    {
        return mLogo;
    }

    public void setLogo(int logo)
    {
        mLogo = logo;
    }
}
