package com.evletec.dialer.model;

import java.util.Comparator;

// Orders ItemGroup by descending hit count at the score index
class ScoreComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareScores((ItemGroup) lhs, (ItemGroup) rhs);
    }

    /**
     * A score of 0 or less uses hit 0. A score past the end of hits reads as 0.
     */
    public int compareScores(ItemGroup lhs, ItemGroup rhs) {
        int rc;
        int lhit, rhit;

        // Score can be negative because it may not be filled
        int score = lhs.getScore();
        lhit = (score <= 0) ? lhs.getHit(0) : lhs.getHit(score);

        score = rhs.getScore();
        rhit = (score <= 0) ? rhs.getHit(0) : rhs.getHit(score);

        // Higher hits sort first. Returns only -1, 0 or 1.
        if (lhit > rhit) {
            rc = -1;
        } else if (lhit < rhit) {
            rc = 1;
        } else {
            rc = 0;
        }

        return rc;
    }
}
