/*
 * Shows the device's video folders, found by VideoScanner, in a grid with an adaptive banner and a
 * native ad. onCreate loads the banner, creates the scanner with this activity as its listener,
 * sets up the native ad, and then builds the FolderAdapter and its grid. When the scanner reports,
 * onFoldersLoaded resets the FolderData so every video is selected and the folder map matches the
 * source folders. It then sorts the folder names and hands everything to the adapter. Back always
 * returns to a new HomeScreen, because HomeScreen finished itself before opening this screen.
 */
package ph.talrolor.videocrop;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ph.talrolor.videocrop.adapter.FolderAdapter;
import ph.talrolor.videocrop.scanner.FolderData;
import ph.talrolor.videocrop.scanner.FolderListener;
import ph.talrolor.videocrop.scanner.VideoScanner;
import ph.talrolor.videocrop.utils.AdHelper;

public class SelectVideosActivity extends AppCompatActivity implements FolderListener, View.OnClickListener {

    FolderData folderData;
    VideoScanner scanner;
    Button backButton;
    FolderAdapter adapter;
    ArrayList<String> folderNames;
    AdLoader adLoader;


    /**
     * Gives the anchored adaptive banner size for the current orientation, sized to the full
     * display width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp and drops the fraction: 1080 px at density 3.0 gives 360 dp, and
        // 720 px at density 2.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    /**
     * The banner uses the R.string.bid unit and is added to the adaptiveBanner container. Its size
     * is set before loadAd, because the ad view needs a size before it can load.
     */
    private void loadBanner() {
        LinearLayout adContainer = findViewById(R.id.adaptiveBanner);

            BaseAdView banner=new AdView(this);
        banner.setAdUnitId(getString(R.string.bid));
        adContainer.addView(banner);

        AdRequest adRequest =
                new AdRequest.Builder().build();

        // Set the ad size.
        banner.setAdSize(getAdSize());

        // Load the adaptive ad.
        banner.loadAd(adRequest);
    }
    @Override
    public void onFoldersLoaded(FolderData result) {
        // The scanner's result object is kept, and its collections are changed in place.
        folderData = result;
        if (folderData.getSelectedVideos() != null) {
            folderData.getSelectedVideos().clear();
        }
        // Replaces the selection with the full video list, so every scanned video starts out
        // selected.
        folderData.getSelectedVideos().addAll(folderData.getAllVideos());
        if (folderData.getFolders() != null) {
            folderData.getFolders().clear();
        }
        // The folder map is refilled from the source folders, and its keys become the list of
        // names below.
        folderData.getFolders().putAll(folderData.getSourceFolders());
        folderNames = new ArrayList<>();
        folderNames.addAll(result.getFolders().keySet());
        // Sort folders by the last path segment, ignoring case
        Collections.sort(this.folderNames, new Comparator<String>() {
            public int compare(String item1, String item2) {
                // When either path has no '/' or only a leading one at index 0, the result is -1
                // whichever side it is. Otherwise only the last segments are compared: "/x/Movies"
                // and "/y/camera" compare "Movies" with "camera", ignoring case, so camera comes
                // first.
                if (item1.lastIndexOf('/') <= 0 || item2.lastIndexOf('/') <= 0) {
                    return -1;
                }
                return item1.substring(item1.lastIndexOf('/') + 1).compareToIgnoreCase(item2.substring(item2.lastIndexOf('/') + 1));
            }
        });
        // The adapter gets the folder map, the sorted names and the whole result, and only redraws
        // on refresh.
        adapter.setData(result.getFolders(), this.folderNames, result);
        this.adapter.refresh();

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then a new HomeScreen is started in its place.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; every other view is ignored.
        if (view == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        loadBanner();

        // The scanner reports back through onFoldersLoaded, which uses the adapter created further
        // down in this method.
        scanner = new VideoScanner(this);
        scanner.setListener(this);

        final View nativeView=findViewById(R.id.ntv);
        final NativeAdView adView = (NativeAdView)nativeView;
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
                                AdHelper.populateAdView(SelectVideosActivity.this, nativeAd, adView);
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
            // Runs whenever ads are allowed, whether or not a cached native ad was there.
            AdHelper.prepareAds(this);
        }else {
            nativeView.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        adapter = new FolderAdapter(this);
        // The span count comes from the grid_span integer resource, and the adapter is also given
        // the layout manager.
        GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_span));
        recyclerView.setLayoutManager(layoutManager);
        adapter.attachLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }
}
