/*
 * Counters are Number rather than long so an absent one can be null; ForumManager stores Long
 * values.
 */
package com.wellaren.data.forum;

/** The forum's counters; a counter that the forum does not give is null. */
public class ForumStatistics {
    public Number threads;
    public Number posts;
    public Number members;
    public Number activeMembers;
    public Number online;
    public Number guests;
}
