/*
 * Robolectric tests that launch MainActivity from the launcher intent and follow it into
 * PrayActivity. Media length comes from trackMs through ShadowMediaPlayer, so advancing the main
 * looper drives playback and delayed posts. A remote config value is supplied by writing a
 * properties file and naming it in the "remoteconfig.file" system property. The tests check
 * results through views, toasts, started intents, the credit file and log output.
 */
package com.melverex.dhammacakkappavattanasutta.kruba.boonchum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * idleFor on this looper runs delayed posts and media completion events that are due within
     * the given time.
     */
    private final ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
    /**
     * The provider lambda reads this field only when a player is created, so a test can change it
     * before start().
     */
    private int trackMs = 120000;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The second MediaInfo argument is a preparation delay of 0, so players are ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(trackMs, 0));
        // Without the property the remote config fetch fails, so no update dialog appears unless a
        // test calls remoteConfig.
        System.clearProperty("remoteconfig.file");
        // The static flag would otherwise carry a Later choice from one test into the next.
        MyClass.Global.gbUpdateLater = 0;
    }

    private MainActivity start() {
        // Resolving the launcher intent proves the manifest makes MainActivity the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        // setup() runs create through resume; idle then runs tasks posted during startup.
        looper.idle();
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent clickAndNextIntent(int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity removes the oldest unread intent, so each call consumes exactly
        // one.
        return shadowOf(app).getNextStartedActivity();
    }

    private void remoteConfig(String content) throws Exception {
        File file = File.createTempFile("remoteconfig", ".properties");
        // The file is read on the next fetch, which happens when the activity starts.
        Files.write(file.toPath(), content.getBytes());
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @Test
    public void launcherStartShowsTotalTimeAndStoredCredit() {
        // Credit is seeded before launch so the label shows a stored value. With the default
        // count, the total equals one 120000 ms track, or 0:02:00.
        MyClass.saveFileData(app, "credit.txt", "12");
        start();
        assertEquals("รวม = 0:02:00", text(R.id.idLength));
        assertEquals("เหรียญ (12) ", text(R.id.idCredit));
    }

    @Test
    public void countShowsTotalTimeAndDoneNormalisesIt() {
        TextView input = start().findViewById(R.id.idInput);
        input.setText("3");
        // Typing "3" updates the total at once: 3 × 2 min gives 0:06:00. Empty input shows the
        // placeholder form with different separators.
        assertEquals("รวม = 0:06:00", text(R.id.idLength));
        input.setText("");
        assertEquals("รวม : 0.00.00", text(R.id.idLength));
        // On Done, empty and "0" both become "1", and leading zeros are stripped, so "007" becomes
        // "7".
        String[][] cases = {{"", "1"}, {"0", "1"}, {"007", "7"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(c[1], input.getText().toString());
        }
    }

    @Test
    public void largeCountDoesNotOverflowTotalTime() {
        // 1200 × 1,800,000 ms is 2,160,000,000 ms, above Integer.MAX_VALUE (2,147,483,647). The
        // expected 600:00:00 holds only if that product is computed without int overflow.
        trackMs = 30 * 60 * 1000;
        TextView input = start().findViewById(R.id.idInput);
        input.setText("1200");
        assertEquals("รวม = 600:00:00", text(R.id.idLength));
    }

    @Test
    public void backKeyOnCountHandsRawTextToListenerThenNormalises() {
        EditTextBackEvent input = start().findViewById(R.id.idInput);
        List<String> seen = new ArrayList<>();
        input.setOnEditTextImeBackListener((ctrl, raw) -> seen.add(raw));
        input.setText("007");
        // The listener must receive the raw "007" before the field is normalised to "7".
        input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("007"), seen);
        assertEquals("7", input.getText().toString());
    }

    @Test
    public void prayPlaysEachRoundAndBackReturnsToMain() {
        start();
        // The pray button starts disabled and becomes enabled only after 5 seconds of looper time.
        assertFalse(main.findViewById(R.id.idPray).isEnabled());
        looper.idleFor(Duration.ofSeconds(5));
        assertTrue(main.findViewById(R.id.idPray).isEnabled());
        ((TextView) main.findViewById(R.id.idInput)).setText("02");
        Intent pray = clickAndNextIntent(R.id.idPray);
        assertTrue(main.isFinishing());
        assertEquals(PrayActivity.class.getName(), pray.getComponent().getClassName());
        // The "02" typed into the field is sent as "2".
        assertEquals("2", pray.getStringExtra("loop"));
        controller.pause().stop().destroy();
        // Destroying MainActivity must leave its player released, which Robolectric reports as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(main.mChanting).getState());

        PrayActivity prayActivity = Robolectric.buildActivity(PrayActivity.class, pray).setup().get();
        TextView round = prayActivity.findViewById(R.id.idRound);
        assertEquals("รอบที่ 1 / 2", round.getText().toString());
        // Each idle of one track length ends a round: the first moves the label to round 2, and
        // the second ends the final round with nothing playing.
        looper.idleFor(Duration.ofMillis(trackMs));
        assertEquals("รอบที่ 2 / 2", round.getText().toString());
        assertTrue(prayActivity.mChanting.isPlaying());
        looper.idleFor(Duration.ofMillis(trackMs));
        assertFalse(prayActivity.mChanting.isPlaying());
        prayActivity.onBackPressed();
        assertTrue(prayActivity.isFinishing());
        // The MainActivity intent shows that gbBackButton was 1 when back was pressed.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creditAddsRewardOnlyWhenOnline() {
        start();
        Button credit = main.findViewById(R.id.idCredit);
        assertTrue(credit.isEnabled());
        credit.performClick();
        // No credit is stored here, so the saved total equals one reward and must fall within 1 to
        // 10.
        int total = Integer.parseInt(MyClass.readFileData(app, "credit.txt"));
        assertTrue(total >= 1 && total <= 10);
        assertEquals("เหรียญ (" + total + ") ", credit.getText().toString());
        assertEquals("คุณได้รับ " + total + " เหรียญ", ShadowToast.getTextOfLatestToast());
        looper.idle();
        assertTrue(credit.isEnabled());

        // With no active network the click only shows the connect message, and the stored total
        // stays unchanged.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        credit.performClick();
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.toString(total), MyClass.readFileData(app, "credit.txt"));
    }

    @Test
    public void linkButtonsToastOpenTheirLinksAndLog() {
        start();
        Intent store = clickAndNextIntent(R.id.idStore);
        assertEquals("บทสวดมนต์อื่นๆที่น่าสนใจของเรา", ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Dev", store.getDataString());
        assertEquals("https://www.facebook.com/sampledev", clickAndNextIntent(R.id.idFanpage).getDataString());
        assertEquals("ติดตามข่าวสารส่งคำแนะนำถึงเรา", ShadowToast.getTextOfLatestToast());
        Intent chooser = clickAndNextIntent(R.id.idShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains(app.getString(R.string.app_name)) && shared.endsWith(STORE + app.getPackageName()));
        assertEquals("market://details?id=" + app.getPackageName(), clickAndNextIntent(R.id.idRating).getDataString());
        assertEquals("ช่วยให้คะแนนติชมเราหน่อย", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        assertEquals(web.getDataString(), clickAndNextIntent(R.id.idRating).getDataString());

        List<String> events = new ArrayList<>();
        // FirebaseAnalytics logs "name params", so the first token is the event name. Both rating
        // clicks must log an event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg.split(" ")[0]);
        assertEquals(List.of("ButtonStore", "ButtonFanpage", "ButtonShare", "ButtonRating", "ButtonRating"), events);
    }

    @Test
    public void newerRemoteVersionOffersUpdateUntilLater() throws Exception {
        // Version 16 is newer than the app, so the dialog appears; its positive button opens
        // rcUrlApp1.
        remoteConfig("rcVersionCodeApp1=16\nrcUrlApp1=market://details?id=new\n");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertEquals("market://details?id=new", shadowOf(app).getNextStartedActivity().getDataString());

        start();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        start();
        // After Later, a third start opens no new dialog, so the choice lasts beyond that activity
        // instance.
        assertTrue(second == ShadowAlertDialog.getLatestAlertDialog() && !second.isShowing());
    }

    @Test
    public void equalRemoteVersionOrNoConfigShowsNoDialog() throws Exception {
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // A failed fetch with no config, and an equal version of 15, must both show no dialog.
        remoteConfig("rcVersionCodeApp1=15\nrcUrlApp1=market://details?id=new\n");
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void secondBackWithinFiveSecondsCloses() {
        start();
        main.onBackPressed();
        assertEquals("กดย้อนกลับอีกครั้งเพื่ออออก", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Four seconds keeps the second press inside the five-second window, so it finishes the
        // activity.
        looper.idleFor(Duration.ofSeconds(4));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
