/*
 * Post visibility kinds, each carrying an int code that valueOf(int) maps back through a linear
 * scan of values().
 */
package com.quanozo.metproject.entity.enums;

public enum PostType
{
    // TEAM: 2
    // PUBLIC: 1
    TEAM(2),
    PUBLIC(1);

    public int mTypeCode = 0;

    PostType(int code)
    {
        this.mTypeCode = code;
    }
    private PostType valueOf(int type_code)
    {
        for (PostType val : PostType.values())
        {
            if(type_code == val.mTypeCode)
            {
                return val;
            }
        }
        // Codes matching no constant, such as 0 or 3, return null.
        return null;
    }
}
