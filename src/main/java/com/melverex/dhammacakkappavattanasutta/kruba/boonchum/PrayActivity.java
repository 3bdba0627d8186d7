/*
 * Plays one raw track a set number of rounds. onCreate reads the round count, builds a single
 * MediaPlayer for the track named by the track string resource and starts round 1. Each completion
 * callback starts the next round until the count is reached. Back stops playback and may reopen
 * the main screen. onDestroy releases the player.
 */
package com.melverex.dhammacakkappavattanasutta.kruba.boonchum;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the chant the number of times given in the "loop" extra, one round after another. */
public class PrayActivity extends AppCompatActivity {
    MediaPlayer mChanting;
    TextView mRound;
    /**
     * round counts rounds already started and is 0 before the first.
     */
    int loop, round = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pray);
        mRound = findViewById(R.id.idRound);
        // The extra must be a decimal string; a missing or non-numeric value throws
        // NumberFormatException.
        loop = Integer.parseInt(getIntent().getStringExtra("loop"));
        mChanting = MediaPlayer.create(this, getResources().getIdentifier("track_" + getString(R.string.track), "raw", getPackageName()));
        mChanting.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With loop 2, round 1 ends, 1 < 2 starts round 2. When round 2 ends, 2 < 2 is
                // false and playback stops.
                if (round < loop) playRound();
            }
        });
        playRound();
    }

    private void playRound() {
        // Incrementing before the label is set makes the display 1-based ("1 / 2" first).
        round++;
        mRound.setText(String.format("รอบที่ %d / %d", round, loop));
        mChanting.start();
    }

    @Override
    public void onBackPressed() {
        mChanting.stop();
        // MainActivity was closed when praying began, so back opens it again.
        if (MyClass.Global.gbBackButton == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // After release the player cannot be used, so this must come after every use.
        mChanting.release();
        super.onDestroy();
    }
}
