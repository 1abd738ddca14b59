/*
 * Runs the FFmpeg command stored in AdHelper.command while the screen shows loading indicators, a
 * banner and a native ad. The state is shared through static AdHelper fields: command, outputUri,
 * outputPath and adSession must be set before this activity starts. On success the output is made
 * visible in the media store and, after two seconds, VideoViewActivity opens with the output URI.
 * On failure, cancel or a missing library the user goes back to HomeScreen. Back is blocked with a
 * toast while encoding runs.
 */
package ph.talrolor.videocrop;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.wang.avi.AVLoadingIndicatorView;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.IOException;

import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.UriPathResolver;

public class StoryCreateActivity extends AppCompatActivity {
    private static final String TAG = StoryCreateActivity.class.getSimpleName();
    AdLoader adLoader;

    AVLoadingIndicatorView indicatorOne,indicatorTwo;

    Handler handler = new Handler();
    /**
     * Removes any pending copy of itself so it runs once, then replaces this activity with
     * VideoViewActivity. The "videopath" extra carries outputUri as a string.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(finishRunnable);
            Intent intent = new Intent(StoryCreateActivity.this, VideoViewActivity.class);
            // outputUri is read on every API level, including the older path that saves from
            // outputPath, so it must be set in both cases.
            intent.putExtra("videopath", AdHelper.outputUri.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(intent);

        }
    };


    /**
     * If starting the command throws, the user is sent back to HomeScreen with a toast. This
     * covers a missing native library, a missing class, or any other exception. A run that fails
     * or is cancelled later, through onError or onCancel, does the same.
     */
    private void startEncoding() {
        try {
            // The command runs through RxJava, and the callbacks below report its progress,
            // result, cancel or error.
            RxFFmpegInvoke.getInstance().runCommandRxJava(AdHelper.command).subscribe(new RxFFmpegSubscriber() {
                @Override
                public void onFinish() {

                    // The command is cleared once it has run, so a later screen cannot reuse it by
                    // mistake.
                    if (AdHelper.command != null)
                        AdHelper.command = null;


                    // On API 29 and above the output sits in a pending MediaStore entry. The
                    // session is closed, with any IOException only logged, and then IS_PENDING is
                    // set to 0 so other apps can see the file.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                        try {
                            AdHelper.adSession.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Clear the pending flag so the finished video becomes visible
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        getContentResolver().update(AdHelper.outputUri, values, null, null);
                        UriPathResolver.publishVideo(StoryCreateActivity.this, AdHelper.outputUri);
                    } else {
                        // On API 28 and below the file at outputPath is saved to the gallery as
                        // video/mp4.
                        AdHelper.saveToGallery(StoryCreateActivity.this, new File(AdHelper.outputPath), "video/mp4");
                    }
                    // Waits 2000 ms before leaving for the viewer.
                    handler.postDelayed(finishRunnable, 2000);

                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // Progress is only logged; the indicators do not reflect it.
                    Log.d("progress", String.valueOf(progress));
                }

                @Override
                public void onCancel() {
                    // A cancel is handled exactly like a failure.
                    onError("Cancelled");
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(StoryCreateActivity.this, "Error in creating video!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(StoryCreateActivity.this, HomeScreen.class));
                    finish();
                }

            });
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            Toast.makeText(StoryCreateActivity.this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();
        } catch (NoClassDefFoundError error) {
            Toast.makeText(StoryCreateActivity.this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();
        } catch (Exception exception) {
            Toast.makeText(StoryCreateActivity.this, "Your Device Not Supported Internal Library!\nWe apologize this incontinence!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, HomeScreen.class));
            finish();

        }
    }


    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad width is the screen width in dp, with the fraction dropped: 1440 px at density
        // 3.5 gives about 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Same banner setup as SelectVideosActivity: R.string.bid unit, adaptiveBanner container, and
     * the size set before loading.
     */
    private void loadBanner() {
        LinearLayout adContainer = findViewById(R.id.adaptiveBanner);

        BaseAdView banner=new AdView(this);
        banner.setAdUnitId(getString(R.string.bid));
        adContainer.addView(banner);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Set the ad size.
        banner.setAdSize(createAdSize());

        // Load the adaptive ad.
        banner.loadAd(adRequest);



    }


    /**
     * super is not called, so Back only shows the toast and the encoding screen stays.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Wait untill your video will be complete", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag keeps the screen awake for as long as the encoding may take.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_story_create);
        indicatorOne=findViewById(R.id.avi1);
        indicatorTwo=findViewById(R.id.avi);

        loadBanner();

        final View nativeView=findViewById(R.id.ntv);
        final NativeAdView adView = (NativeAdView)nativeView;
        // Same native ad handling as the other screens: reuse the cached ad or load a new one,
        // then call prepareAds.
        if(AdHelper.isAdAllowed(this)) {
            if (AdHelper.nativeAd != null) {

                AdHelper.populateAdView(this, AdHelper.nativeAd, adView);
                nativeView.setVisibility(View.VISIBLE);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {

                                nativeView.setVisibility(View.VISIBLE);
                                AdHelper.populateAdView(StoryCreateActivity.this, nativeAd, adView);

                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder().build());

            }
            AdHelper.prepareAds(this);
        }else {
            nativeView.setVisibility(View.GONE);
        }
        // Checked again to pick the indicator. With ads allowed, the native view is shown even
        // before an ad loads, and indicatorTwo is used; without ads, the native view is hidden and
        // indicatorOne shows.
        if(AdHelper.isAdAllowed(this)) {
            nativeView.setVisibility(View.VISIBLE);
            indicatorOne.setVisibility(View.GONE);
            indicatorTwo.setVisibility(View.VISIBLE);
        }
        else{
            nativeView.setVisibility(View.GONE);
            indicatorOne.setVisibility(View.VISIBLE);
            indicatorTwo.setVisibility(View.GONE);
        }
        try {
            // Encoding starts at the end of onCreate, after the indicators and ads are set up.
            startEncoding();
        } catch (UnsatisfiedLinkError e) {
            Toast.makeText(this, "Library Not Supported With Your Device!", Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        }

    }


}
