/*
 * Groups three path strings for one image: a local path, a server path and a server thumbnail
 * path. Any of them may be null, and nothing ties them to each other, for example a thumbnail path
 * can be set without a full path.
 */
package com.quanozo.metproject.entity;

import java.io.Serializable;

public class Photo implements Serializable
{
    private String mLocalPath;
    private String mServerPath;
    private String mServerThumbPath;

    public String getLocalPath()
    {
        return mLocalPath;
    }

    public void setLocalPath(String localPath)
    {
        mLocalPath = localPath;
    }

    public String getServerPath()
    {
        return mServerPath;
    }

    public void setServerPath(String serverPath)
    {
        mServerPath = serverPath;
    }

    public String getServerThumbPath()
    {
        return mServerThumbPath;
    }

    public void setServerThumbPath(String serverThumbPath)
    {
        mServerThumbPath = serverThumbPath;
    }
}
