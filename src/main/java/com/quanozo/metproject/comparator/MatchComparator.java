package com.quanozo.metproject.comparator;

import com.quanozo.metproject.entity.Match;

import java.util.Comparator;

/**
 * Dùng để sắp xếp list trận đấu theo thời gian trễ nhất.
 */
public class MatchComparator implements Comparator<Match> {

    @Override
    public int compare(Match match, Match t1) {
        // Compares t1 to match, reversing the natural order, so the latest date-time sorts first.
        return t1.getDateTime().compareTo(match.getDateTime());
    }
}
