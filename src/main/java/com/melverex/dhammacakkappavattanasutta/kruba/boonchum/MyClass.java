/*
 * Static helpers shared by the activities. They read and write UTF-8 text files in the app's
 * private files directory, show short toasts, check for an active connection, draw a coin reward
 * and hide the system bars. Global holds int flags that outlive any single activity because they
 * are static.
 */
package com.melverex.dhammacakkappavattanasutta.kruba.boonchum;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

public class MyClass {
    /** Flags shared by the screens for the life of the process. */
    public static class Global {
        /**
         * Static, so a value set by one screen stays for later activity instances; the tests reset
         * it to 0 before each case.
         */
        public static int gbUpdateLater = 0;
        /**
         * PrayActivity's back handling reopens MainActivity only when this is 1.
         */
        public static int gbBackButton = 0;
    }

    /** Returns the exact text of fileName in the app's files dir. */
    public static String readFileData(Context context, String fileName) {
        try {
            // A missing file raises NoSuchFileException, an IOException, so callers get an
            // unchecked RuntimeException rather than an empty string.
            return new String(Files.readAllBytes(new File(context.getFilesDir(), fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void saveFileData(Context context, String fileName, String data) {
        try {
            // Files.write with no options creates the file or truncates it, so the old content is
            // fully replaced.
            Files.write(new File(context.getFilesDir(), fileName).toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isInternetConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no default network; that case counts as offline.
        return network != null && network.isConnected();
    }

    /** A reward of 1 to 10 coins. */
    public static int randomReward() {
        // nextInt(10) yields 0 to 9, so adding 1 gives the range 1 to 10.
        return new Random().nextInt(10) + 1;
    }

    public static void hideNavigationBar(Activity activity) {
        // HIDE_NAVIGATION and FULLSCREEN hide both bars. IMMERSIVE_STICKY lets a swipe show them
        // for a moment without clearing the flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
