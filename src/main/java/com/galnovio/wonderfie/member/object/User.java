/*
 * Plain holder of a user's fields. getCurrentUser fills one from the session preferences and
 * leaves tick at 0, since the session holds no tick.
 */
package com.galnovio.wonderfie.member.object;

import com.galnovio.wonderfie.member.MemberSession;

/**
 * A user as the user cache holds one: number, name, photo, vip and tick.
 */
public class User {

    private String userNbr;
    private String name;
    private String photo;
    private String vip;
    /**
     * Zero until setTick is called.
     */
    private long tick;

    /**
     * The signed-in member, from the session.
     */
    public static User getCurrentUser() {
        // Each field comes from the member preferences and a missing key becomes an empty string,
        // so a signed-out session yields a user with every string field empty.
        MemberSession session = MemberSession.getInstance();
        User user = new User();
        user.setUserNbr(session.getMemberSeq());
        user.setName(session.getInfo("name"));
        user.setPhoto(session.getInfo("photo"));
        user.setVip(session.getInfo("vip"));
        return user;
    }

    public String getUserNbr() {
        return userNbr;
    }

    public void setUserNbr(String userNbr) {
        this.userNbr = userNbr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getTick() {
        return tick;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }
}
