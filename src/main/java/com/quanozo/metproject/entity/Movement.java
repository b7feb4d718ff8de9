/*
 * Records one event in a match: its kind, the minute, which side it belongs to, the member
 * involved, and both teams' scores at that moment. It is a plain holder whose setters store values
 * without checks, so the score snapshot is only as right as whatever sets it.
 */
package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.MovementDestination;
import com.quanozo.metproject.entity.enums.MovementType;

import java.io.Serializable;

public class Movement implements Serializable
{
    private long mId;
    /**
     * The numbers in the trailing comment match MovementType's declaration order (its ordinals).
     * Reordering that enum would make the comment wrong.
     */
    private MovementType mType;// 0: SCORE || 1: YELLOW_CARD || 2: RED_CARD
    private int mMinute;
    private MovementDestination mDestination; // RIGHT OR LEFT
    private Member mMember;
    /**
     * The scores are a snapshot after this event, stored here rather than read from the Match. A
     * later change to the match score does not update them.
     */
    private int mChallengeTeamScore;
    private int mJoinTeamScore;


    public long getId()
    {
        return mId;
    }

    public void setId(long mId)
    {
        this.mId = mId;
    }

    public MovementType getType()
    {
        return mType;
    }

    public void setType(MovementType mType)
    {
        this.mType = mType;
    }

    public int getMinute()
    {
        return mMinute;
    }

    public void setMinute(int mMinute)
    {
        this.mMinute = mMinute;
    }

    public MovementDestination getDestination()
    {
        return mDestination;
    }

    public void setDestination(MovementDestination mDestination)
    {
        this.mDestination = mDestination;
    }

    public Member getMember()
    {
        return mMember;
    }

    public void setMember(Member mMember)
    {
        this.mMember = mMember;
    }

    public int getChallengeTeamScore()
    {
        return mChallengeTeamScore;
    }

    public void setChallengeTeamScore(int mChallengeTeamScore)
    {
        this.mChallengeTeamScore = mChallengeTeamScore;
    }

    public int getJoinTeamScore()
    {
        return mJoinTeamScore;
    }

    public void setJoinTeamScore(int mJoinTeamScore)
    {
        this.mJoinTeamScore = mJoinTeamScore;
    }
}
