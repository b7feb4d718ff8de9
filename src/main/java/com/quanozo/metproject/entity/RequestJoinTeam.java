package com.quanozo.metproject.entity;

/**
 * Thanh vien xin gia nhap doi, kem id cua yeu cau (dung khi chap nhan hoac tu choi).
 */
public class RequestJoinTeam extends Member
{
    private long mRequestId;

    public long getRequestId()
    {
        return mRequestId;
    }

    public void setRequestId(long requestId)
    {
        mRequestId = requestId;
    }
}
