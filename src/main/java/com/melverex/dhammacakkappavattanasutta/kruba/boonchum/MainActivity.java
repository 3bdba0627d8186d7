/*
 * Home screen of a chanting player: the user enters how many times to repeat the track, sees the
 * total playing time, and starts PrayActivity with that count. onCreate wires the views, loads
 * banner and rewarded video ads, checks Firebase Remote Config for a newer version code, and reads
 * the credit balance from a private file. The rewarded-ad callbacks add a random reward to that
 * file-backed balance, and each button click is logged to Firebase Analytics. The count field is
 * normalized by checkEditTextNull before it is used, and songDuration recomputes the total
 * whenever the text changes.
 */
package com.melverex.dhammacakkappavattanasutta.kruba.boonchum;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {
    MediaPlayer mChanting;
    AdView mAdView;
    TextView mLength,mTitleApp,mTitleName;
    Button mPray,mCredit;
    ImageButton mStore,mFanpage,mShare,mRating;
    private EditText mInput;
    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press never exits.
     */
    private long backPressedTime;
    private RewardedVideoAd mRewardedVideoAd;
    FirebaseAnalytics mFirebaseAnalytics;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * reward holds the last random reward from a completed video and is reset to 0 when the ad
     * closes; credit mirrors the number stored in creditFile.
     */
    int reward=0,versionCodeNow,credit;
    /**
     * Name of the file in getFilesDir() that stores the credit balance as a decimal string.
     */
    String creditFile="credit.txt";

    Boolean online;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // FLAG_FULLSCREEN hides the status bar; onResume separately hides the navigation bar.
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Check version
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed version code, compared later with the one read from Remote Config.
        versionCodeNow = pinfo.versionCode;

        //Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Sets a minimum of 3600 seconds between server fetches, with developer mode following
        // BuildConfig.DEBUG.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // The fetched values are activated before they are read, so this check uses the fresh
        // fetch. The dialog appears only when the remote code is higher and "later" was not chosen
        // this process.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                    // Both keys carry the track string as a suffix, so a build with a different
                    // track string reads its own URL and version code.
                    String updateURL= mFirebaseRemoteConfig.getString("rcUrlApp"+ getString(R.string.track));
                    // Remote Config stores numbers as doubles; the cast truncates, so 15.9 becomes
                    // 15.
                    int versionCodeWeb=(int) mFirebaseRemoteConfig.getDouble("rcVersionCodeApp"+ getString(R.string.track));
                    if (versionCodeWeb>versionCodeNow) {
                        // gbUpdateLater is set to 1 by the dialog's later button, which stops the
                        // prompt from appearing again while that value holds.
                        if(MyClass.Global.gbUpdateLater==0) dialogUpdate(updateURL);
                    }
                }
            }
        });

        //AdMobView
        MobileAds.initialize(this, getString(R.string.myID));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //videoRewarded
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd() ;
        loadRewardedVideoAd() ;

        // The runnable runs on the main thread after onCreate has returned, so mPray is assigned
        // by then; it enables the pray button 5000 ms after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPray.setEnabled(true);
            }
        }, 5000);

        //Button
        mPray=findViewById(R.id.idPray);
        mPray.setOnClickListener(userClick);
        mCredit=findViewById(R.id.idCredit);
        mCredit.setOnClickListener(userClick);
        mStore=findViewById(R.id.idStore);
        mStore.setOnClickListener(userClick);
        mFanpage=findViewById(R.id.idFanpage);
        mFanpage.setOnClickListener(userClick);
        mShare=findViewById(R.id.idShare);
        mShare.setOnClickListener(userClick);
        mRating=findViewById(R.id.idRating);
        mRating.setOnClickListener(userClick);

        //Font title
        mTitleApp=findViewById(R.id.idTitleApp);
        mTitleName=findViewById(R.id.idTitleName);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/Charm-Bold.ttf");
        mTitleApp.setTypeface(custom_font);
        mTitleName.setTypeface(custom_font);

        //IdLength
        mLength=findViewById(R.id.idLength);
        // The raw resource is looked up by name, track_ followed by the track string, so the audio
        // file must carry that name; its duration drives songDuration.
        mChanting=MediaPlayer.create(MainActivity.this,getResources().getIdentifier("track_"+getString(R.string.track), "raw", MainActivity.this.getPackageName()));
        // Shows the total for the starting count from R.string.start before the input field is
        // wired.
        songDuration(getString(R.string.start));
        //EditText
        mInput=findViewById(R.id.idInput);
        mInput.setSelection(mInput.getText().length());
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                String tempNumber=mInput.getText().toString().trim();
                // An empty field shows a zero total instead of calling songDuration, because
                // parsing an empty string would throw NumberFormatException.
                if(tempNumber.isEmpty()){
                    mLength.setText(String.format("รวม : 0.00.00"), TextView.BufferType.EDITABLE);
                }else{
                    songDuration(tempNumber);
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done normalizes the count; returning false lets the keyboard still
                // carry out its default Done action.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    checkEditTextNull();
                }
                return false;
            }
        });

        //CheckCredit
        File fileCredit = new File(getFilesDir(), creditFile);
        // A missing credit file is created holding 0, so later reads in onRewardedVideoCompleted
        // find a number.
        if(fileCredit.exists()){
            credit=Integer.parseInt(MyClass.readFileData(this, creditFile));
        }else{
            MyClass.saveFileData(this,creditFile,"0");
            credit=0;
        }
        // The label shows the credit text followed by the balance, for example "credit (12) " when
        // credit is 12.
        mCredit.setText(String.format("%s (%d) ",getString(R.string.credit),credit));
    }
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click logs one analytics event named after the button, with the view id stored
            // under clickButton; unrecognized ids log OtherButton.
            String nameEvent="";
            Bundle bundle = new Bundle();
            bundle.putInt("clickButton",v.getId());
            switch (v.getId()){
                case R.id.idPray:
                    nameEvent="ButtonPray";
                    // Normalizing first ensures the loop extra sent to PrayActivity is never empty
                    // or 0.
                    checkEditTextNull();
                    mInput.setSelection(mInput.getText().length());
                    // finish() only schedules this activity's end, so the intent below is still
                    // built and started. The clear-task flags make PrayActivity the only activity
                    // in its new task.
                    finish();
                    Intent prayIntent = new Intent(getApplicationContext(), PrayActivity.class) ;
                    prayIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bundle bundleToSend = new Bundle();
                    bundleToSend.putString("loop", mInput.getText().toString().trim());
                    prayIntent.putExtras(bundleToSend);
                    startActivity(prayIntent);
                    break;
                case R.id.idCredit:
                    // Without a loaded ad the click shows nothing, but ButtonCredit is still
                    // logged.
                    if (mRewardedVideoAd.isLoaded())
                        mRewardedVideoAd.show();
                    nameEvent="ButtonCredit";
                    break;
                case R.id.idStore:
                    nameEvent="ButtonStore";
                    MyClass.showToast(getApplicationContext(),"บทสวดมนต์อื่นๆที่น่าสนใจของเรา");
                    redirectStore("https://play.google.com/store/apps/developer?id=Sample+Dev");
                    break;
                case R.id.idFanpage:
                    nameEvent="ButtonFanpage";
                    MyClass.showToast(getApplicationContext(),"ติดตามข่าวสารส่งคำแนะนำถึงเรา");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampledev"));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    break;
                case R.id.idShare:
                    nameEvent="ButtonShare";
                    MyClass.showToast(getApplicationContext(),"แชร์บทสวดมนต์นี้ให้เพื่อน");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "แนะนำแอป "+getString(R.string.app_name)+" สามารถดาวน์โหลดได้ฟรีที่\n"+"https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName());
                    startActivity(Intent.createChooser(sendIntent,"Share to :"));
                    break;
                case R.id.idRating:
                    nameEvent="ButtonRating";
                    MyClass.showToast(getApplicationContext(),"ช่วยให้คะแนนติชมเราหน่อย");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    break;
                default:
                    nameEvent="OtherButton";
                    break;
            }
            mFirebaseAnalytics.logEvent(nameEvent, bundle);
        }
    };

    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void songDuration(String loopText){
        // The total is the track length times the loop count in milliseconds, held in a long so
        // that large counts don't overflow. For example, a 120000 ms track played 3 times is
        // 360000 ms, shown as 0:06:00.
        int loopCount = Integer.parseInt(loopText);
        //Timer
        long duration = (long) mChanting.getDuration()*loopCount; // duration in milliseconds
        // For example, 3723000 ms gives 1 hour, 62 minus 60 = 2 minutes and 3723 minus 3720 = 3
        // seconds, shown as 1:02:03.
        mLength.setText(String.format("รวม = %d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        ));
    }

    /**
     * Rewrites the count field so it holds a nonzero number: empty or 0 becomes 1, and other input
     * is re-rendered from its parsed value, so "05" becomes "5". The setText call fires the text
     * watcher, so the shown total updates too, and the cursor then moves to the end.
     */
    private void checkEditTextNull() {
        String checkInput=mInput.getText().toString().trim();
        if(checkInput.isEmpty()) {
            mInput.setText("1", TextView.BufferType.EDITABLE);
        }else{
            Integer myInt = Integer.parseInt(checkInput);
            if (myInt == 0) {
                mInput.setText("1", TextView.BufferType.EDITABLE);
            } else {
                mInput.setText(myInt.toString(), TextView.BufferType.EDITABLE);
            }
        }
        mInput.setSelection(mInput.getText().length());
    }

    //VideoRewarded
    private void loadRewardedVideoAd() {
        // Requests an ad from the rewarded unit in R.string.rwID. A new request is made after each
        // close and on every resume.
        mRewardedVideoAd.loadAd(getString(R.string.rwID), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The credit button is enabled only between an ad loading and the start of its playback.
        mCredit.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Connectivity changes only the toast here; whether credit is added is decided in
        // onRewardedVideoCompleted.
        online=MyClass.isInternetConnect(getApplicationContext());
        if(online==false) {
            MyClass.showToast(MainActivity.this, getString(R.string.connect_internet));
        }else{
            MyClass.showToast(MainActivity.this, "ลุ้นรับ 1-10 เหรียญ หลังจบวีดีโอ");
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        mCredit.setEnabled(false);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clears the last reward and requests the next ad, so the credit button is enabled again
        // once that ad loads.
        reward=0;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Only redraws the label from the current credit; the balance itself changes in
        // onRewardedVideoCompleted.
        mCredit.setText(String.format("%s (%d) ",getString(R.string.credit),credit));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoCompleted() {
        Bundle bundle = new Bundle();
        // Logs an event named score plus the two-digit reward, so a reward of 7 is logged as
        // score07.
        reward = MyClass.randomReward();
        String score = String.format("score%02d",reward);
        mFirebaseAnalytics.logEvent(score, bundle);
        //CheckInternet
        online=MyClass.isInternetConnect(getApplicationContext());
        // The reward is added only when online: the balance is re-read from the file, increased,
        // written back and shown. Offline, the reward is logged but not added.
        if (online==true) {
            credit=Integer.parseInt(MyClass.readFileData(this, creditFile))+reward;
            MyClass.saveFileData(MainActivity.this, creditFile, Integer.toString(credit));
            mCredit.setText(String.format("%s (%d) ",getString(R.string.credit),credit));
            MyClass.showToast(MainActivity.this, "คุณได้รับ " + reward + " เหรียญ");
        }
    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears the shared gbBackButton flag on every resume; onDestroy sets it back to 1.
        MyClass.Global.gbBackButton=0;
        loadRewardedVideoAd();
        mRewardedVideoAd.resume(this);
        MyClass.hideNavigationBar(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyClass.Global.gbBackButton=1;
        mRewardedVideoAd.destroy(this);
        // Frees the MediaPlayer created in onCreate.
        mChanting.release();
        super.onDestroy();
    }

    /**
     * Shows the update prompt. The update button opens updateURL from Remote Config, and the later
     * button sets gbUpdateLater to 1 so the fetch callback in onCreate skips the prompt.
     */
    private void dialogUpdate(final String updateURL){
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("เวอร์ชั่นใหม่พร้อมอัพเดท")
                .setMessage("ต้องการอัพเดท แอป"+getString(R.string.app_name)+" เป็นเวอร์ชั่นใหม่?")
                .setPositiveButton("อัพเดท", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                        goToMarket.setData(Uri.parse(updateURL));
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(goToMarket);
                    }
                })
                .setNegativeButton("ภายหลัง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyClass.Global.gbUpdateLater=1;
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 5000 ms of the press that showed the toast;
        // otherwise it shows the toast again and restarts that window.
        if(backPressedTime + 5000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            MyClass.showToast(this, "กดย้อนกลับอีกครั้งเพื่ออออก");
            backPressedTime = System.currentTimeMillis();
        }
    }
}
