/*
 * Builds the standard home-screen intent, and either checks that some app can take it or starts
 * it.
 */
package com.torrodor.lib;

import android.content.Context;
import android.content.Intent;

/**
 * The device's home screen.
 */
public class HomeNavigator {

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * resolveActivity gives null when no app answers the intent; startActivity would throw in that
     * case.
     */
    public static boolean hasHomeScreen(Context context) {
        return homeIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void openHome(Context context) {
        context.startActivity(homeIntent());
    }
}
