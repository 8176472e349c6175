package com.galnovio.wonderfie.status;

import com.galnovio.wonderfie.member.MemberSession;

/**
 * Tells whether the member screens can be used: they need a signed-in member.
 */
public class StatusChecker {
    private static final StatusChecker instance = new StatusChecker();

    public static StatusChecker getInstance() {
        return instance;
    }

    public static boolean isAvailable() {
        return MemberSession.getInstance().isLoggedIn();
    }
}
