/*
 * Lets the user choose a time range and a crop rectangle on one video, then builds an FFmpeg
 * argument list that trims and crops it and opens the story screen. onCreate reads the launch
 * extras and sets up the ad, then loadVideo reads the video's size and rotation, sizes the crop
 * overlay to the screen and, once the player is prepared, wires the range seek bar and play
 * button. PlaybackHandler moves the play marker every 50 ms and stops playback at the right thumb.
 * On save, the output path and the crop rectangle in video pixels are computed first, then
 * CropTask opens a file descriptor on Android 10 and later and writes the command. Input path,
 * output path, descriptor and command all pass between screens through static AdHelper fields.
 */
package ph.talrolor.videocrop;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ph.talrolor.videocrop.customview.VideoSliceSeekBar;
import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.AdSession;

public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Whole-second strings for the FFmpeg -t and -ss options, filled in CropTask.onPostExecute.
     */
    String durationTime;
    /**
     * MediaStore row id parsed from the "albumId" extra; on Android 10 and later it builds the
     * content URI that both the player and the descriptor are opened from.
     */
    long videoId;
    CropImageView cropImageView;
    int videoWidth;
    int videoHeight;
    /**
     * Rotation from the video metadata; 90 or 270 means the picture is shown with width and height
     * swapped, which both the overlay sizing and computeCropRect take into account.
     */
    int rotationDegree;
    int screenWidth;
    int screenHeight;
    boolean isReady = false;
    /**
     * Crop corners in video pixels, copied from the crop edges in onPostExecute; the command uses
     * only the top-left pair as the filter's x and y.
     */
    int topLeftX;
    int topLeftY;
    int topRightX;
    int topRightY;
    int bottomLeftX;
    int bottomLeftY;
    int bottomRightX;
    int bottomRightY;
    ImageView btnFreeRatio;
    ImageView btnRatio16x9;
    ImageView btnRatio7x5;
    ImageView btnRatio5x4;
    ImageView btnRatio3x2;
    ImageView btnSquare;
    ImageView btnPortrait;
    ImageView btnLandscape;
    Bitmap transparentBitmap;
    /**
     * Raw "isaudio" extra; only whether it is null matters: null builds the command without an
     * audio option, and any value adds "-c:a copy".
     */
    String isAudio;
    Uri videoUri;
    AdLoader adLoader;
    /**
     * Main-thread handler; PlaybackHandler posts its 50 ms repeat through it, and
     * openStoryRunnable removes its own pending posts from it.
     */
    Handler handler = new Handler();
    /**
     * Crop edges in video pixels set by computeCropRect; right and bottom are edges, not sizes, so
     * the crop width is cropRight - cropLeft.
     */
    int cropLeft;
    int cropRight;
    int cropTop;
    int cropBottom;
    /**
     * Opens the story screen with NEW_TASK and CLEAR_TOP, finishes this screen, then removes any
     * further queued copies of itself from handler.
     */
    Runnable openStoryRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(VideoCropActivity.this, StoryCreateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoCropActivity.this.startActivity(intent);
            VideoCropActivity.this.finish();
            VideoCropActivity.this.handler.removeCallbacks(VideoCropActivity.this.openStoryRunnable);
        }
    };
    private VideoView videoView;
    private TextView tvLeftSeek;
    private TextView tvRightSeek;
    /**
     * Selected range in milliseconds, written by the seek bar's range listener; startPosition is
     * also reset to the real player position whenever playback starts.
     */
    private long startPosition = 0;
    private long endPosition = 0;
    private long lastPosition = 0;
    VideoSliceSeekBar seekBar;
    private AdSession adSession = new AdSession();
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    Button btnPlay;
    ImageView btnBack;
    ImageView btnSave;
    Context context;
    String startTime;
    /**
     * Mirrors the play button icon; togglePlayPause flips it and PlaybackHandler clears it
     * whenever playback stops.
     */
    Boolean isVideoPlaying = Boolean.FALSE;

    /**
     * Each ratio button gets a fresh listener from the factory methods below; btnPlay gets no
     * listener here but only once the player is prepared in loadVideo.
     */
    private void initViews() {
        this.tvLeftSeek = findViewById(R.id.tvLeftSeek);
        this.tvRightSeek = findViewById(R.id.tvRightSeek);
        this.seekBar = findViewById(R.id.seekbarVideo);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.btnPlay = findViewById(R.id.btnPlay);
        this.videoView = findViewById(R.id.videoview);
        this.btnBack = findViewById(R.id.btnBack);
        this.btnSave = findViewById(R.id.btnSave);
        this.btnBack.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);
        this.cropImageView = findViewById(R.id.cropperView);
        this.cropImageView.setVisibility(View.VISIBLE);
        this.btnFreeRatio = findViewById(R.id.imbtn_o);
        this.btnFreeRatio.setOnClickListener(freeRatioListener());
        this.btnRatio16x9 = findViewById(R.id.imgbtn_eight);
        this.btnRatio16x9.setOnClickListener(ratio16x9Listener());
        this.btnRatio7x5 = findViewById(R.id.imgbtn_seven);
        this.btnRatio7x5.setOnClickListener(ratio7x5Listener());
        this.btnRatio5x4 = findViewById(R.id.imgbtn_five);
        this.btnRatio5x4.setOnClickListener(ratio5x4Listener());
        this.btnRatio3x2 = findViewById(R.id.imgbtn_three);
        this.btnRatio3x2.setOnClickListener(ratio3x2Listener());
        this.btnSquare = findViewById(R.id.imgbtn_square);
        this.btnSquare.setOnClickListener(squareListener());
        this.btnPortrait = findViewById(R.id.imgbtn_port);
        this.btnPortrait.setOnClickListener(portraitListener());
        this.btnLandscape = findViewById(R.id.imgbtn_cland);
        this.btnLandscape.setOnClickListener(landscapeListener());
    }

    /**
     * Formats milliseconds as h:mm:ss; for example 3723000 with zero true gives hours 1, minutes
     * 62 and seconds (3723000 - 3720000) / 1000 = 3, printed as "01:02:03".
     */
    public static String formatTime(long millis, boolean zero) {
        long hours = millis / 3600000;
        // Total minutes, not wrapped; it is wrapped with % 60 only when printed, while the whole
        // value is used to strip full minutes from the seconds.
        long minutes = millis / 60000;
        long seconds = (millis - ((minutes * 60) * 1000)) / 1000;
        String text = "";
        // The zero flag pads only single-digit hours; hours are never wrapped, so 90000000 ms
        // prints as "25:00:00".
        if (zero && hours < 10) {
            text = "0";
        }
        text = text + hours + ":";
        if (minutes % 60 < 10) {
            text = text + "0";
        }
        text = text + (minutes % 60) + ":";
        if (seconds < 10) {
            text = text + "0";
        }
        return text + seconds;
    }

    /**
     * Reads the video's dimensions and rotation, sizes the crop overlay so its longer side fits
     * the screen width, gives it a blank bitmap of that size, and defers seek bar and play button
     * setup to the player's prepared callback.
     */
    private void loadVideo() throws IOException {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // On Android 10 and later the video is reached through a MediaStore content URI built
            // from videoId. Earlier versions use the file path in AdHelper.inputPath.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                this.videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.videoId);
                this.videoView.setVideoURI(this.videoUri);
                mediaMetadataRetriever.setDataSource(getApplicationContext(), this.videoUri);
            } else {
                this.videoView.setVideoPath(AdHelper.inputPath);
                mediaMetadataRetriever.setDataSource(AdHelper.inputPath);
            }
            // extractMetadata returns null when a key is missing and parseInt(null) then throws
            // NumberFormatException, which onCreate catches and answers by leaving the screen.
            this.videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            this.videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            this.screenWidth = AdHelper.getScreenWidth();
            this.screenHeight = AdHelper.getScreenHeight();
            // The rotation key is only read above Jelly Bean; on older versions every video is
            // treated as unrotated.
            this.rotationDegree = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) : 0;
            // Released as soon as the metadata is read; the catch block releases it on the failure
            // path instead.
            mediaMetadataRetriever.release();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.cropImageView.getLayoutParams();
            Log.d("Size rotatiobDegree", "" + this.rotationDegree);
            StringBuilder sizeLog = new StringBuilder();
            // A rotated video is displayed upright, so its stored width becomes the shown height;
            // a stored 1920x1080 at 90 degrees appears 1080 wide and 1920 tall.
            if (this.rotationDegree == 90 || this.rotationDegree == 270) {
                Log.d("Size ", "rotatiobDegree == 90 || rotatiobDegree == 270");
                if (this.videoWidth >= this.videoHeight) {
                    Log.d("Size ", "oVWidth >= oVHeight");
                    if (this.videoWidth < this.screenWidth) {
                        // A rotated video narrower than the screen keeps its native size, with
                        // width and height swapped.
                        layoutParams.width = this.videoHeight;
                        layoutParams.height = this.videoWidth;
                        Log.d("Size CVWidth:", "oVWidth < screenWidth " + layoutParams.width);
                        sizeLog.append("oVWidth < screenWidth ");
                    } else {
                        // With stored 1920x1080 at 90 degrees and a 1080 screen width, height
                        // becomes 1080 and width 1080 / (1920 / 1080) = 607.
                        layoutParams.height = this.screenWidth;
                        layoutParams.width = (int) (((float) this.screenWidth) / (((float) this.videoWidth) / ((float) this.videoHeight)));
                        Log.d("Size CVWidth:", "oVWidth >= screenWidth " + layoutParams.width);
                        sizeLog.append("oVWidth >= screenWidth ");
                    }
                } else if (this.videoHeight >= this.screenWidth) {
                    Log.d("Size ", "oVHeight >= screenWidth");
                    // Stored taller than wide but rotated, so it shows landscape; stored 1080x1920
                    // on a 1080 screen gives width 1080 and height 1080 / (1920 / 1080) = 607.
                    layoutParams.width = this.screenWidth;
                    layoutParams.height = (int) (((float) layoutParams.width) / (((float) this.videoHeight) / ((float) this.videoWidth)));
                    Log.d("Size CVWidth:", "oVHeight >= screenWidth " + layoutParams.width);
                    sizeLog.append("oVHeight >= screenWidth ");
                } else {
                    Log.d("Size ", "Both small");
                    // A small rotated video is scaled up to the screen width; stored 480x640 on a
                    // 1080 screen gives width 1080 and height 480 * (1080 / 640) = 810.
                    layoutParams.height = (int) (((float) this.videoWidth) * (((float) this.screenWidth) / ((float) this.videoHeight)));
                    layoutParams.width = this.screenWidth;
                    Log.d("Size CVWidth:", "Both small " + layoutParams.width);
                    sizeLog.append("Both small ");
                }
            } else {
                // Unrotated portrait video: the height is set to the screen width and the width is
                // scaled by the aspect ratio.
                if (this.videoWidth < this.videoHeight) {
                    if (this.videoHeight >= this.screenWidth) {
                        Log.d("Size ", "oVHeight >= screenWidth");
                        // Stored 1080x1920 on a 1080 screen gives width 1080 / (1920 / 1080) = 607
                        // and height 1080.
                        layoutParams.width = (int) (((float) this.screenWidth) / (((float) this.videoHeight) / ((float) this.videoWidth)));
                        layoutParams.height = this.screenWidth;
                        Log.d("Size CVWidth:", "oVHeight >= screenWidth" + layoutParams.width);
                        sizeLog.append("oVHeight >= screenWidth");
                    } else {
                        // A small portrait video is scaled up; 480x640 on a 1080 screen gives
                        // width 480 * (1080 / 640) = 810 and height 1080.
                        layoutParams.width = (int) (((float) this.videoWidth) * (((float) this.screenWidth) / ((float) this.videoHeight)));
                        layoutParams.height = this.screenWidth;
                        Log.d("Size CVWidth:", "Both small " + layoutParams.width);
                        sizeLog.append("Both small ");
                    }
                } else {
                    Log.d("Size ", "oVWidth >= oVHeight");
                    // Landscape or square video narrower than the screen keeps its native size; a
                    // wider one is fitted to the screen width, so 1920x1080 on a 1080 screen
                    // becomes 1080x607.
                    if (this.videoWidth < this.screenWidth) {
                        layoutParams.width = this.videoWidth;
                        layoutParams.height = this.videoHeight;
                        Log.d("Size CVWidth:", "oVWidth < screenWidth " + layoutParams.width);
                        sizeLog.append("oVWidth < screenWidth ");
                    } else {
                        layoutParams.width = this.screenWidth;
                        layoutParams.height = (int) (((float) this.screenWidth) / (((float) this.videoWidth) / ((float) this.videoHeight)));
                        Log.d("Size CVWidth:", "oVWidth >= screenWidth " + layoutParams.width);
                        sizeLog.append("oVWidth >= screenWidth ");
                    }
                }
            }
            sizeLog.append(layoutParams.height);
            Log.d("Size CVHeight:", sizeLog.toString());
            this.cropImageView.setLayoutParams(layoutParams);
            // The blank ARGB bitmap gives CropImageView an image of exactly the overlay's size,
            // the size computeCropRect later scales from.
            this.cropImageView.setImageBitmap(Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888));
            // Duration is only known once the player is prepared, so the seek bar bounds and the
            // play button listener are set here; before that, tapping play does nothing.
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    VideoCropActivity.this.seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                        public void onRangeChanged(long left, long right) {
                            VideoCropActivity.this.tvLeftSeek.setText(VideoCropActivity.formatTime(left, true));
                            VideoCropActivity.this.tvRightSeek.setText(VideoCropActivity.formatTime(right, true));
                            VideoCropActivity.this.startPosition = left;
                            VideoCropActivity.this.endPosition = right;
                        }
                    });
                    VideoCropActivity.this.seekBar.setMaxValue(mediaPlayer.getDuration());
                    // The range starts as the whole video, 0 to the duration, and the listener
                    // keeps startPosition and endPosition in step with later drags.
                    VideoCropActivity.this.seekBar.setLeftProgress(0);
                    VideoCropActivity.this.seekBar.setRightProgress(mediaPlayer.getDuration());
                    Log.d("TimeDu", "" + mediaPlayer.getDuration());
                    VideoCropActivity.this.videoView.seekTo(100);
                    VideoCropActivity.this.btnPlay.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            VideoCropActivity.this.togglePlayPause();
                        }
                    });
                }
            });
            this.endPosition = this.videoView.getDuration();
        } catch (Throwable throwable) {
            mediaMetadataRetriever.release();
            throw throwable;
        }
    }

    /**
     * Pauses if the player is running; otherwise restarts from the left thumb, locks the range and
     * starts the 50 ms marker loop.
     */
    private void updatePlayback() {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.seekBar.setSliceBlocked(false);
            this.seekBar.stopPlayingProgress();
            return;
        }
        // Playback always restarts at the left thumb, not where it last paused; startPosition then
        // takes the position the player actually reports after the seek.
        this.videoView.seekTo((int) this.seekBar.getLeftProgress());
        this.startPosition = this.videoView.getCurrentPosition();
        this.seekBar.setPlayingProgress(this.videoView.getCurrentPosition());
        this.videoView.start();
        this.seekBar.setSliceBlocked(true);
        Log.d("Left thumb Position", "" + this.seekBar.getLeftProgress());
        Log.d("Video Current Position", "" + this.videoView.getCurrentPosition());
        // Starts the loop in PlaybackHandler that advances the marker and stops at the right
        // thumb.
        this.playbackHandler.scheduleUpdate();
    }

    /**
     * Flips the icon and flag first, while updatePlayback decides by the player's real state
     * whether to pause or start.
     */
    private void togglePlayPause() {
        if (!this.isVideoPlaying) {
            this.btnPlay.setBackgroundResource(R.drawable.pause);
            this.isVideoPlaying = true;
        } else {
            this.btnPlay.setBackgroundResource(R.drawable.play);
            this.isVideoPlaying = false;
        }
        updatePlayback();
    }

    // Maps the crop rectangle from view coordinates to video pixel coordinates
    private void computeCropRect() {
        // For example a 1920x1080 unrotated video in a 1080x607 overlay with cropLeft 100 gives
        // 100 * 1920 / 1080 = 177.7, truncated to 177, and cropBottom 500 gives 500 * 1080 / 607 =
        // 889.
        float shownWidth = this.videoWidth;
        float shownHeight = this.videoHeight;
        // The overlay shows the rotated picture, so its horizontal axis spans the stored height.
        if (this.rotationDegree == 90 || this.rotationDegree == 270) {
            shownWidth = this.videoHeight;
            shownHeight = this.videoWidth;
        }
        float cropViewWidth = CropImageView.getCropViewWidth();
        float cropViewHeight = CropImageView.getCropViewHeight();
        this.cropLeft = (int) ((CropImageView.cropLeft * shownWidth) / cropViewWidth);
        this.cropRight = (int) ((CropImageView.cropRight * shownWidth) / cropViewWidth);
        this.cropTop = (int) ((CropImageView.cropTop * shownHeight) / cropViewHeight);
        this.cropBottom = (int) ((CropImageView.cropBottom * shownHeight) / cropViewHeight);
    }

    String getFileExtension(String path) {
        // Returns the text after the last dot, so "clip.mov" gives "mov"; with no dot, lastIndexOf
        // gives -1 and the whole path comes back.
        return "" + path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    /**
     * Each factory returns a new listener that locks the crop overlay to one proportion; this one
     * uses 16 by 9.
     */
    public View.OnClickListener ratio16x9Listener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(16, 9);
                Log.d("Eight", "Eight");
            }
        };
    }

    public View.OnClickListener ratio5x4Listener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(5, 4);
                Log.d("Five", "Five");
            }
        };
    }

    /**
     * 16 by 8 is a 2:1 wide frame.
     */
    public View.OnClickListener landscapeListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(16, 8);
                Log.d("Land", "Land");
            }
        };
    }

    /**
     * Only unlocks the proportion; the current rectangle is left as it is.
     */
    public View.OnClickListener freeRatioListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(false);
                Log.d("Or", "OR");
            }
        };
    }

    /**
     * 8 by 16 is a 1:2 tall frame.
     */
    public View.OnClickListener portraitListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(8, 16);
                Log.d("Port", "Port");
            }
        };
    }

    public View.OnClickListener ratio7x5Listener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(7, 5);
                Log.d("Sevan", "Sevan");
            }
        };
    }

    /**
     * 10 by 10 gives a 1:1 square.
     */
    public View.OnClickListener squareListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(10, 10);
                Log.d("Square", "Square");
            }
        };
    }

    public View.OnClickListener ratio3x2Listener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                VideoCropActivity.this.cropImageView.setFixedAspectRatio(true);
                VideoCropActivity.this.cropImageView.setAspectRatio(3, 2);
                Log.d("Three", "Three");
            }
        };
    }

    /**
     * Does not call super; it always opens the video picker explicitly and finishes, and onCreate
     * also uses it as its exit when the metadata cannot be read.
     */
    public void onBackPressed() {
        if (this.videoView.isPlaying()) {
            togglePlayPause();
        }
        startActivity(new Intent(this, SelectVideosActivity.class));
        finish();
    }

    public void onClick(View view) {
        String name;
        if (view == this.btnBack) {
            onBackPressed();
        } else if (view == this.btnSave) {
            // Pauses through togglePlayPause so the button icon and isVideoPlaying stay in step
            // with the player.
            if (this.videoView.isPlaying()) {
                togglePlayPause();
            }
            File file = new File(AdHelper.inputPath);
            // Container extension that gets replaced by .mp4 in the output name
            String extension;
            // The checks are case-sensitive and the first match wins, so only all-lower or
            // all-upper forms are found; "/videos/clip.MOV" matches ".MOV" and the output name
            // becomes "clip.mp4".
            if (AdHelper.inputPath.contains(".3gp")) {
                extension = ".3gp";
            } else if (AdHelper.inputPath.contains(".3GP")) {
                extension = ".3GP";
            } else if (AdHelper.inputPath.contains(".flv")) {
                extension = ".flv";
            } else if (AdHelper.inputPath.contains(".FLV")) {
                extension = ".FLV";
            } else if (AdHelper.inputPath.contains(".mov")) {
                extension = ".mov";
            } else if (AdHelper.inputPath.contains(".MOV")) {
                extension = ".MOV";
            } else if (AdHelper.inputPath.contains(".wmv")) {
                extension = ".wmv";
            } else if (AdHelper.inputPath.contains(".WMV")) {
                extension = ".WMV";
            } else {
                extension = null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(AdHelper.outputDir);
            if (extension != null) {
                sb.append("/");
                name = file.getName().replace(extension, ".mp4");
            } else {
                name = file.getName();
            }
            sb.append(name);
            // The output path is stored in AdHelper so CropTask and the next screen read the same
            // value.
            AdHelper.outputPath = sb.toString();
            Log.d("Uri p", AdHelper.outputPath);
            // The crop must be computed here, while the overlay still holds the user's rectangle,
            // since onPostExecute reads the crop fields without recomputing them.
            computeCropRect();
            this.isReady = true;
            this.videoView.pause();
            new CropTask().execute();
            return;
        }
    }

    /**
     * Keeps the screen on, shows a native ad when allowed, reads the launch extras into
     * AdHelper.inputPath and fields, then binds views and loads the video.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_crop);
        NativeAdView ntv = findViewById(R.id.ntv);
        if (AdHelper.isAdAllowed(this)) {
            // A native ad already cached in AdHelper is shown at once; only when none is cached is
            // a new one requested with the ad unit id from resources.
            NativeAd nativeAd = AdHelper.nativeAd;
            if (nativeAd != null) {
                AdHelper.populateAdView(this, nativeAd, ntv);
                ntv.setVisibility(View.VISIBLE);
            } else {
                this.adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        ntv.setVisibility(View.VISIBLE);
                        AdHelper.populateAdView(VideoCropActivity.this, nativeAd, ntv);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // After the loaded ad is clicked another request is made, and
                        // onNativeAdLoaded fills the same view with the new ad.
                        adLoader.loadAd(new AdRequest.Builder().build());
                    }
                }).build();
                this.adLoader.loadAd(new AdRequest.Builder().build());
            }

            // Runs whether the ad came from the cache or the loader.
            AdHelper.prepareAds(this);
        } else {
            ntv.setVisibility(View.GONE);
        }

        this.context = this;
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry these extras, and "albumId" must parse as a long, since
        // the parse sits outside the try block below.
        AdHelper.inputPath = extras.getString("inputFileName");
        this.videoId = Long.parseLong(extras.getString("albumId"));
        this.isAudio = extras.getString("isaudio");
        this.transparentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trann);
        initViews();
        try {
            loadVideo();
        } catch (NumberFormatException | IOException e2) {
            // Video metadata could not be read
            onBackPressed();
        }
    }

    /**
     * Sets isReady the first time the window gains focus; later calls leave it true.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!this.isReady) {
            this.isReady = true;
        }
    }

    // Moves the playing marker along the seek bar and stops playback at the right thumb
    @SuppressLint({"HandlerLeak"})
    private class PlaybackHandler extends Handler {
        // Calls scheduleUpdate again; it is posted on the activity's handler, not on this one, so
        // the 50 ms delay comes from that post.
        private Runnable updateRunnable;
        // True while a message 0 is queued, so scheduleUpdate never queues a second one;
        // handleMessage clears it first thing.
        private boolean updatePending;

        private PlaybackHandler() {
            this.updatePending = false;
            this.updateRunnable = new Runnable() {
                public void run() {
                    PlaybackHandler.this.scheduleUpdate();
                }
            };
        }

        // Queues one update message unless one is already waiting.
        private void scheduleUpdate() {
            if (!this.updatePending) {
                this.updatePending = true;
                sendEmptyMessage(0);
            }
        }

        // Moves the seek bar marker to the player's position, then either repeats after 50 ms or
        // resets the play state.
        public void handleMessage(Message message) {
            this.updatePending = false;
            Log.d("video ob cur position", "" + VideoCropActivity.this.videoView.getCurrentPosition());
            VideoCropActivity.this.seekBar.setPlayingProgress(VideoCropActivity.this.videoView.getCurrentPosition());
            // The loop runs only while playing and before the right thumb; with the right thumb at
            // 8000 ms, a position of 8020 falls through to the pause branch.
            if (VideoCropActivity.this.videoView.isPlaying() && VideoCropActivity.this.videoView.getCurrentPosition() < VideoCropActivity.this.seekBar.getRightProgress()) {
                VideoCropActivity.this.handler.postDelayed(this.updateRunnable, 50);
            } else if (VideoCropActivity.this.videoView.isPlaying()) {
                VideoCropActivity.this.videoView.pause();
                VideoCropActivity.this.isVideoPlaying = Boolean.FALSE;
                VideoCropActivity.this.seekBar.setSliceBlocked(false);
                VideoCropActivity.this.btnPlay.setBackgroundResource(R.drawable.play);
                VideoCropActivity.this.seekBar.stopPlayingProgress();
            } else {
                // Reached when playback already stopped, at the end of the file or through
                // updatePlayback's pause, whose queued tick still arrives; it only resets the
                // button and seek bar.
                VideoCropActivity.this.isVideoPlaying = Boolean.FALSE;
                VideoCropActivity.this.seekBar.setSliceBlocked(false);
                VideoCropActivity.this.btnPlay.setBackgroundResource(R.drawable.play);
                VideoCropActivity.this.seekBar.stopPlayingProgress();
            }
        }
    }

    // Prepares the output file and the FFmpeg crop command, then opens the export screen
    @SuppressLint({"NewApi", "StaticFieldLeak"})
    private class CropTask extends AsyncTask<Void, Void, Boolean> {
        private CropTask() {
        }

        // On Android 10 and later creates the output media entry and opens a read descriptor on
        // the input's content URI, returning false if either step cannot find its file.
        public Boolean doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                try {
                    File file = new File(AdHelper.outputPath);
                    // The output entry takes its MIME type from the input's extension, such as
                    // "video/mp4". A FileNotFoundException is logged, and the task reports false.
                    AdHelper.createVideoEntry(VideoCropActivity.this, file, "video/" + VideoCropActivity.this.getFileExtension(AdHelper.inputPath));
                    // detachFd hands the raw descriptor number over; the ParcelFileDescriptor no
                    // longer closes it, so it stays open for the /proc path built in
                    // onPostExecute.
                    AdHelper.parcelFileDescriptor = VideoCropActivity.this.getContentResolver().openFileDescriptor(VideoCropActivity.this.videoUri, "r");
                    if (AdHelper.parcelFileDescriptor != null) {
                        AdHelper.fileDescriptor = AdHelper.parcelFileDescriptor.detachFd();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Below Android 10 nothing needs opening, since the command reads AdHelper.inputPath
            // directly.
            return true;
        }

        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                Toast.makeText(VideoCropActivity.this, "Error in reading video", Toast.LENGTH_SHORT).show();
                return;
            }
            // The four corners are built from the crop edges; cropLeft 177 and cropRight 900 give
            // a crop width of 723.
            topLeftX = cropLeft;
            topLeftY = cropTop;
            topRightX = cropRight;
            topRightY = cropTop;
            bottomLeftX = cropLeft;
            bottomLeftY = cropBottom;
            bottomRightX = cropRight;
            bottomRightY = cropBottom;
            int cropWidth = cropRight - cropLeft;
            int cropHeight = cropBottom - cropTop;
            // Both times are truncated to whole seconds; a range of 2500 to 10900 ms gives start
            // "2" and duration 10 - 2 = "8".
            startTime = "" + VideoCropActivity.this.startPosition / 1000;
            durationTime = "" + (VideoCropActivity.this.endPosition / 1000 - VideoCropActivity.this.startPosition / 1000);
            Log.d("Start Time", VideoCropActivity.this.startTime);
            Log.d("Duration Time", VideoCropActivity.this.durationTime);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // A /proc/<pid>/fd/<n> path lets a path-based tool open the descriptor detached in
                // doInBackground.
                AdHelper.inputPath = "/proc/" + android.os.Process.myPid() + "/fd/" + AdHelper.fileDescriptor;
            }
            if (VideoCropActivity.this.isAudio == null) {
                // -y overwrites the output, -ss and -t trim, the crop filter takes width, height
                // and top-left corner, and ultrafast trades file size for encode speed.
                AdHelper.command = new String[]{"-y", "-ss", VideoCropActivity.this.startTime, "-t", VideoCropActivity.this.durationTime, "-i", AdHelper.inputPath, "-vf", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + VideoCropActivity.this.topLeftX + ":y=" + VideoCropActivity.this.topLeftY, "-preset", "ultrafast", "-strict", "experimental", AdHelper.outputPath};
            } else {
                AdHelper.command = new String[]{"-y", "-ss", VideoCropActivity.this.startTime, "-t", VideoCropActivity.this.durationTime, "-i", AdHelper.inputPath, "-vf", "crop=w=" + cropWidth + ":h=" + cropHeight + ":x=" + VideoCropActivity.this.topLeftX + ":y=" + VideoCropActivity.this.topLeftY, "-c:a", "copy", "-preset", "ultrafast", "-strict", "experimental", AdHelper.outputPath};
            }
            // The command reaches the story screen only through AdHelper.command; this Intent
            // carries no extras.
            startActivity(new Intent(VideoCropActivity.this, StoryCreateActivity.class));
            VideoCropActivity.this.finish();
        }
    }
}
