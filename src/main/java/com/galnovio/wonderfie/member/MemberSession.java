/*
 * Reads the signed-in member from the private "member" preferences, which are fetched through the
 * application on every call, so a seq written by sign-in is seen at once. An empty seq means no
 * one is signed in.
 */
package com.galnovio.wonderfie.member;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovio.wonderfie.WFApp;

/**
 * The signed-in member, as sign-in left it in the "member" preferences (seq and info keys).
 */
public final class MemberSession {

    private static final MemberSession instance = new MemberSession();

    public static MemberSession getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WFApp.getInstance().getSharedPreferences("member", Context.MODE_PRIVATE);
    }

    public String getMemberSeq() {
        return prefs().getString("seq", "");
    }

    public boolean isLoggedIn() {
        return !getMemberSeq().isEmpty();
    }

    /**
     * Any key of those preferences may be read; a missing key gives "".
     */
    public String getInfo(String key) {
        return prefs().getString(key, "");
    }
}
