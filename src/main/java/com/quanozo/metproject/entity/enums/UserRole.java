/*
 * Account roles, each holding its int level in the public field mValue, which the constructor
 * sets.
 */
package com.quanozo.metproject.entity.enums;

//USER: 1
//MOD: 2
//TEAM_LEAD: 3
//ADMIN: 4
public enum  UserRole
{
    USER(1),
    MOD(2),
    TEAM_LEAD(3),
    ADMIN(4);

    public int mValue = 0;

    UserRole(int role)
    {
        mValue = role;
    }

}
