/*
 * Plays a single video, whose URI comes from the "videopath" intent extra, with a seek bar,
 * elapsed and total time labels, and buttons to go back, share or delete it, alongside banner and
 * native ads. onCreate loads the ads, binds the views and then wires the player. The seek bar
 * range is the video duration in milliseconds, so bar progress and player position are used
 * interchangeably. While the video plays, progressUpdater reposts itself every 100 ms, and each
 * pause path removes it. Deletion goes through a confirmation dialog and, on newer releases, may
 * pass through a system consent prompt whose result re-enters deleteVideo via onActivityResult.
 */
package ph.talrolor.videocrop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.RecoverableSecurityException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;

import ph.talrolor.videocrop.e.FeedbackDialogConfig;
import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.AdSession;
import ph.talrolor.videocrop.utils.UriPathResolver;

/**
 * Acts as its own seek bar and click listener; onClick tells the buttons apart by comparing the
 * clicked view with the bound fields.
 */
public class VideoViewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    Button backButton, deleteButton, shareButton, playButton;
    RelativeLayout playContainer;
    SeekBar seekBar;
    Handler mainHandler = new Handler();
    /**
     * Used only to schedule progressUpdater, so removeCallbacks on it stops the polling and
     * nothing else.
     */
    Handler progressHandler = new Handler();
    /**
     * Filled from the intent extra on first init when still null; also the target of share and
     * delete, and reused when onActivityResult retries deletion.
     */
    Uri videoUri;
    Boolean loaded = true;
    /**
     * Each run copies the player position in milliseconds into the seek bar and the left label,
     * then posts itself again 100 ms later, so it keeps running until removeCallbacks is called on
     * progressHandler. Setting progress here is not from the user, so onProgressChanged does not
     * seek back.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            seekBar.setProgress(currentPosition);
            leftTimeText.setText(formatTime(currentPosition, true));
            progressHandler.postDelayed(progressUpdater, 100);
        }
    };
    private VideoView videoView;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private AdSession adSession = new AdSession();

    /**
     * Holds the delete confirmation built in onCreateDialog; that method returns this field
     * whatever the id.
     */
    Dialog dialog;
    /**
     * Kept as a field so the ad-click listener can request a fresh native ad through the same
     * loader.
     */
    AdLoader adLoader;

    /**
     * Uses the activity's managed dialogs: id 1 is built by onCreateDialog the first time and then
     * reused until removeDialog(1) discards it.
     */
    private void showDeleteDialog() {

        showDialog(1);

    }

    /**
     * The primary and secondary slots both get the same pair of colors, light from colorPrimary
     * and dark from colorPrimaryDark.
     */
    private FeedbackDialogConfig buildFeedbackConfig() {
        final int themeLight = getResources().getColor(R.color.colorPrimary);
        final int themeDark = getResources().getColor(R.color.colorPrimaryDark);

        return new FeedbackDialogConfig.FeedbackDialogConfigBuilder()
                .setPrimaryDarkColor(themeDark)
                .setPrimaryColor(themeLight)
                .setSecondaryDarkColor(themeDark)
                .setSecondaryColor(themeLight)
                .setAppName(getResources().getString(R.string.app_name))
                .setTertiaryDarkColor(themeDark)
                .setFeedbackEmail("support@mail.example").build();
    }

    /**
     * Converts the screen width from pixels to density-independent units, which the adaptive
     * banner size expects; for example, 1080 px at density 2.75 gives 392 after truncation.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds H:MM:SS from milliseconds, truncating partial seconds, and never wraps hours. For
     * example, 3,725,000 ms gives 3725 s, 62 min and 1 h, so "01:02:05" with padHours and
     * "1:02:05" without. Minutes and seconds are always two digits.
     */
    public static String formatTime(int millis, boolean padHours) {
        String output = "";
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;

        if (padHours && hours < 10) output += '0';
        output += hours + ":";

        if (minutes % 60 < 10) output += '0';
        output += minutes % 60 + ":";

        if (seconds < 10) output += '0';
        output += seconds;

        return output;
    }


    /**
     * The intent extra is parsed only when no URI is held yet, so a URI already in the field is
     * kept.
     */
    private void initVideoPlayer() {
        if (videoUri == null) {
            videoUri = Uri.parse(getIntent().getStringExtra("videopath"));
        }
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration drives both the right label and the seek bar maximum, keeping the
                // bar in milliseconds; playback and the bar both start at 100 ms.
                int duration = mediaPlayer.getDuration();
                rightTimeText.setText(formatTime(duration, true));
                videoView.seekTo(100);
                seekBar.setMax(duration);
                seekBar.setProgress(100);
                Log.d("TimeDu", "" + mediaPlayer.getDuration());
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // At the end, polling stops and playback rewinds to the same 100 ms start used
                // after preparing. The play button returns, so the next tap on the container
                // starts the video again.
                progressHandler.removeCallbacks(progressUpdater);
                videoView.pause();
                seekBar.setProgress(100);
                videoView.seekTo(100);
                leftTimeText.setText(formatTime(seekBar.getProgress(), true));
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The view is added to its container before its size is set and the ad is requested; the unit
     * id comes from the bid string resource.
     */
    private void loadBannerAd() {
        LinearLayout adContainerView = findViewById(R.id.adaptiveBanner);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.bid));
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Picks a strategy by SDK level. Above P, the URI is deleted through the content resolver, and
     * a row count of zero shows the error dialog. Up to P, the URI is resolved to a File, deleted
     * directly, and then handed to the media scan helper. On success both paths show a toast and
     * leave via onBackPressed.
     */
    private void deleteVideo(Uri videoUri) {
        File fdelete = null;
        if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
            try {
                if (getContentResolver().delete(videoUri, null, null) == 0) {
                    showErrorDialog("Error in deleting file");
                    return;
                }
                Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            } catch (SecurityException e) {
                // Only a RecoverableSecurityException on Q or later leads to the consent prompt;
                // any other SecurityException is rethrown wrapped in a RuntimeException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (e instanceof RecoverableSecurityException) {
                        // Ask the user for permission to delete; the result comes back in onActivityResult
                        RecoverableSecurityException exception =
                                (RecoverableSecurityException) e;
                        IntentSender intentSender =
                                exception.getUserAction()
                                        .getActionIntent()
                                        .getIntentSender();
                        try {
                            // 221 must match the case in onActivityResult, which retries only when
                            // the result is RESULT_OK.
                            startIntentSenderForResult(intentSender,
                                    221, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            sendIntentException.printStackTrace();
                        }
                        return;
                    } else {
                        throw new RuntimeException(e.getMessage(), e);
                    }
                } else {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }catch (NullPointerException e){

            }
        }
        else{
            try {
                fdelete = UriPathResolver.getFileFromUri(this, videoUri);

            } catch (Exception e) {

                e.printStackTrace();
            }
            // A null File, whether the lookup threw or returned null, is treated the same as a
            // failed delete.
            if(fdelete == null || !fdelete.delete())
            {
                showErrorDialog("Error in deleting file");
                return;
            }
            Toast.makeText(this, "Video Deleted!", Toast.LENGTH_SHORT).show();
            AdHelper.scanMediaFile(this, fdelete, "video/*");
        }
        onBackPressed();

    }

    /**
     * Shows the play button overlay while paused and hides it while playing; polling starts 100 ms
     * after start and stops on pause.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            progressHandler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
        } else {
            videoView.start();
            playButton.setVisibility(View.GONE);
            progressHandler.postDelayed(progressUpdater, 100);
        }
    }


    /**
     * The dialog cannot be cancelled, so the only way out is OK, which leaves the screen through
     * onBackPressed.
     */
    private void showErrorDialog(CharSequence msg) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(msg)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(DialogInterface dialogInterface,
                                    int i)
                            {
                                onBackPressed();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Sends the video as EXTRA_STREAM with a read grant so the receiving app can open the URI,
     * together with a text line built from the package name. Any Exception is swallowed silently;
     * other Throwables are logged.
     */
    public void shareVideo() {
        try {
            String shareText = "Download Video Crop from https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

            shareIntent.setData(videoUri);
            shareIntent.setType("video/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Video..."));
        } catch (Exception ignored) {

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and before initVideoPlayer, which uses videoView and the seek
     * bar. Taps are handled on playContainer; playButton is only shown or hidden.
     */
    void bindViews() {
        backButton = findViewById(R.id.btnBack);
        deleteButton = findViewById(R.id.btnDelete);
        shareButton = findViewById(R.id.btnShare);
        playButton = findViewById(R.id.btnPlay);
        playContainer = findViewById(R.id.btnPlayContent);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playContainer.setOnClickListener(this);

        videoView = findViewById(R.id.videoview);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        leftTimeText = findViewById(R.id.tvLeftSeek);
        rightTimeText = findViewById(R.id.tvRightSeek);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request 221 with RESULT_OK acts; cancelling the consent prompt leaves both the
        // video and the screen as they are.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

            case 221:
                deleteVideo(videoUri);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            progressHandler.removeCallbacks(progressUpdater);
        }
        finish();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
    }

    @Override
    public void onClick(View view) {

        // The back branch clears videoView after pausing, so the playing check in onBackPressed
        // sees null and skips its own pause. The delete and share branches pause with the same
        // three steps before acting.
        if (view == backButton) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                videoView = null;
                progressHandler.removeCallbacks(progressUpdater);
            }
            onBackPressed();
        } else if (view == deleteButton) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                progressHandler.removeCallbacks(progressUpdater);
            }
            showDeleteDialog();
        } else if (view == shareButton) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(View.VISIBLE);
                progressHandler.removeCallbacks(progressUpdater);
            }
            shareVideo();
        } else if (view == playContainer) {
            togglePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        loadBannerAd();
        final View nativeView = findViewById(R.id.ntv);
        // The ntv view is cast to NativeAdView, so the layout must declare it as that type or
        // onCreate fails.
        final NativeAdView nativeAdView = (NativeAdView) nativeView;
        if (AdHelper.isAdAllowed(this)) {
            // A cached native ad is shown immediately. Otherwise one is requested, and the view
            // becomes visible only when it arrives. prepareAds runs in both cases.
            NativeAd nativeAd = AdHelper.nativeAd;
            if (nativeAd != null) {
                AdHelper.populateAdView(this, nativeAd, nativeAdView);
                nativeView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeView.setVisibility(View.VISIBLE);
                        AdHelper.populateAdView(VideoViewActivity.this, nativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // A click on the native ad starts another load from the same loader, and
                        // its result is populated into the same view through onNativeAdLoaded.
                        super.onAdClicked();
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }


                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
            AdHelper.prepareAds(this);
        } else {
            nativeView.setVisibility(View.GONE);
        }

        bindViews();
        initVideoPlayer();
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            VideoViewActivity.this.buildFeedbackConfig().show(VideoViewActivity.this);
                        }
                    }
                },
                1500);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1)

        {
            dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations
                    = R.style.PauseDialogAnimation;

            dialog.setContentView(R.layout.aalertdialog);
            dialog.setCancelable(true);

            TextView deleteBtn = dialog.findViewById(R.id.btnOk);
            TextView cancelBtn = dialog.findViewById(R.id.btnCancle);

            // Confirming does not dismiss the dialog here; deleteVideo then leaves the screen,
            // shows an error dialog or opens the consent prompt.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo(videoUri);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeDialog discards the cached dialog, so the next showDialog(1) builds a
                    // new one.
                    removeDialog(1);
                }
            });

        }

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            leftTimeText.setText(formatTime(progress, true));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
