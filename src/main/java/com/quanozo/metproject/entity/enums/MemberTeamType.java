package com.quanozo.metproject.entity.enums;

/**
 * Unlike PostType and UserRole, this enum has no numeric code. Only its name and ordinal identify
 * a value.
 */
public enum MemberTeamType
{
    //OFFICIAL: Là thành viên chính thức của team
    //JOINING: request tham gia team
    OFFICIAL,
    JOINING
}
