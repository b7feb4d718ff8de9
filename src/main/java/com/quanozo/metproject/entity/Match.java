/*
 * Mutable data holder for one match between a challenging team and a joining team, with its
 * stadium, league, date, state, join status and a score per side. The accessors only copy values
 * and references in and out; none of them checks scores, ordering of states, or that the teams
 * differ. Because it implements Serializable, Java serialization of an instance also needs every
 * non-null Team, Stadium and League it refers to to be serializable.
 */
package com.quanozo.metproject.entity;

import com.quanozo.metproject.entity.enums.MatchJoinType;
import com.quanozo.metproject.entity.enums.MatchType;

import java.io.Serializable;
import java.util.Date;

public class Match implements Serializable
{
    private long mId;
    private Date mDateTime;
    /**
     * The match state is null until setType is called, since the field has no initializer.
     */
    private MatchType mType;
    private Team mChallengeTeam;
    private Team mJoinTeam;
    private Stadium mStadium;
    /**
     * Each score defaults to 0 and is paired with its team only by name (challenge or join), not
     * by any link between the fields.
     */
    private int mChallengeTeamScore;
    private int mJoinTeamScore;
    private League mLeague;
    /**
     * This is a plain int whose unit this class does not fix, and it defaults to 0.
     */
    private int mTime;
    /**
     * The join status is one of NONE, NOT_JOIN or JOINED, and stays null until set.
     */
    private MatchJoinType mJoinType;

    public long getId()
    {
        return mId;
    }

    public void setId(long mId)
    {
        this.mId = mId;
    }

    public Date getDateTime()
    {
        return mDateTime;
    }

    public void setDateTime(Date mDateTime)
    {
        this.mDateTime = mDateTime;
    }

    public Team getChallengeTeam()
    {
        return mChallengeTeam;
    }

    public void setChallengeTeam(Team mChallengeTeam)
    {
        this.mChallengeTeam = mChallengeTeam;
    }

    public Team getJoinTeam()
    {
        return mJoinTeam;
    }

    public void setJoinTeam(Team mJoinTeam)
    {
        this.mJoinTeam = mJoinTeam;
    }

    public Stadium getStadium()
    {
        return mStadium;
    }

    public void setStadium(Stadium mStadium)
    {
        this.mStadium = mStadium;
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

    public League getLeague()
    {
        return mLeague;
    }

    public void setLeague(League mLeague)
    {
        this.mLeague = mLeague;
    }

    public MatchType getType()
    {
        return mType;
    }

    public void setType(MatchType mType)
    {
        this.mType = mType;
    }

    public int getTime()
    {
        return mTime;
    }

    public void setTime(int mTime)
    {
        this.mTime = mTime;
    }

    public MatchJoinType getJoinType()
    {
        return mJoinType;
    }

    public void setJoinType(MatchJoinType mJoinType)
    {
        this.mJoinType = mJoinType;
    }
}
