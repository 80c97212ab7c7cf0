/*
 * Groups several equivalent names under one id and label, with one hit counter per name held in a
 * parallel hits array that is kept the same length as names, or null when names is null or empty.
 * Rank and score start at -1 until set, and sorting by score reads the hit count at the score
 * index. Index accessors check bounds and return null or 0, or do nothing, instead of throwing.
 */
package com.evletec.dialer.model;

// Class to group equivalent items
public class ItemGroup {
    private int id;
    private String label;
    private String[] names;
    private int rank;
    private int score;
    private int[] hits;

    /**
     * With no names, hits is null, so getHit returns 0 and setHit and incrementHit do nothing.
     */
    public ItemGroup() {
        this.id = -1;           // Id
        this.label = null;      // Label
        this.names = null;      // Member names
        this.rank = -1;         // Rank
        this.score = -1;        // Score (index into hits)
        this.hits = null;
    }

    public ItemGroup(int id, String label, String[] names) {
        this.id = id;
        this.label = label;
        this.names = names;     // Any number of items
        this.rank = -1;
        this.score = -1;
        if (names != null && names.length > 0) {
            hits = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                hits[i] = 0;
            }
        } else {
            hits = null;
        }
    }

    /**
     * The arrays are assigned by reference, so the copy and the original share names and hits, and
     * counting on one shows in the other.
     */
    public ItemGroup(ItemGroup another) {
        this.id = another.id;
        this.label = another.label;
        this.names = another.names;
        this.rank = another.rank;
        this.score = another.score;
        this.hits = another.hits;
    }

    public int getId() {
        return id;
    }

    public String getName(int index) {
        return (names != null && index >= 0 && index < names.length) ? names[index] : null;
    }

    public void setHit(int index, int hit) {
        if (hits != null && index >= 0 && index < hits.length) {
            hits[index] = hit;
        }
    }

    /**
     * Replacing names resizes hits to match and resets every counter to 0.
     */
    public void setNames(String[] names) {
        this.names = names;
        if (names != null && names.length > 0) {
            hits = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                hits[i] = 0;
            }
        } else {
            hits = null;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String[] getNames() {
        return names;
    }

    public int getHit(int index) {
        return (hits != null && index >= 0 && index < hits.length) ? hits[index] : 0;
    }

    // Join member names with '/'
    public String joinNames() {
        String rc;

        // For example, names {"a","b","c"} give "a/b/c", an empty array gives an empty string, and
        // null names give null.
        if (names == null) {
            rc = null;
        } else {
            rc = new String();
            for (int i = 0; i < names.length; i++) {
                if (i == 0) {
                    rc = getName(0);
                } else {
                    rc += "/" + getName(i);
                }
            }
        }

        return rc;
    }

    public int getNameCount() {
        return (names != null) ? names.length : 0;
    }

    public void incrementHit(int index) {
        if (hits != null && index >= 0 && index < hits.length) {
            hits[index]++;
        }
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }
}
