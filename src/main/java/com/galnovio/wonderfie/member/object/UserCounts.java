/*
 * Mutable holder of four counts and the tick of the user they describe. Every field starts at 0
 * and has a plain getter and setter, so an unset count reads as zero.
 */
package com.galnovio.wonderfie.member.object;

/**
 * Album, follower, following and like counts of one user, with the tick they were read at.
 */
public class UserCounts {

    private int albumCount;
    private int followerCount;
    private int followingCount;
    private int likeCount;
    /**
     * An int, while User keeps its tick as a long, so copying one here needs a narrowing cast.
     */
    private int userTick;

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getUserTick() {
        return userTick;
    }

    public void setUserTick(int userTick) {
        this.userTick = userTick;
    }
}
