/*
 * Lists the videos in the "Video Crop" media folder in a three-column grid, and opens the flow for
 * picking a new video. onCreate picks the storage permissions by API level and shows a native ad,
 * either one already cached in AdHelper or a newly loaded one. It then binds the views and asks
 * for permissions. The MediaStore is queried through queryVideoCursor and loadVideos only once the
 * permissions are granted, and only then is a VideoGridAdapter attached. The new-video button asks
 * again and, on grant, replaces this screen with SelectVideosActivity. Back opens an exit dialog
 * instead of finishing right away.
 */
package ph.talrolor.videocrop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import ph.talrolor.videocrop.adapter.VideoGridAdapter;
import ph.talrolor.videocrop.customview.dialog.ExitDialog;
import ph.talrolor.videocrop.customview.dialog.ExitDialogListener;
import ph.talrolor.videocrop.model.VideoItem;
import ph.talrolor.videocrop.permissions.PermissionCallback;
import ph.talrolor.videocrop.permissions.PermissionHelper;
import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.UriPathResolver;

public class HomeScreen extends AppCompatActivity implements DrawerLayout.DrawerListener, View.OnClickListener {
    View drawerView;
    DrawerLayout drawerLayout;
    private View menuView;
    ImageView menuButton, policyButton;
    RelativeLayout newVideoButton;
    boolean drawerOpen = false;
    NestedScrollView scrollView;
    RecyclerView recyclerView;
    ArrayList<VideoItem> videoItems;
    ExitDialog exitDialog;
    AdLoader adLoader;

    /**
     * Set in onCreate. Above API 28 (P) it holds only READ_EXTERNAL_STORAGE; on API 28 and below
     * it holds WRITE_EXTERNAL_STORAGE and then READ_EXTERNAL_STORAGE.
     */
    public String permissions[];

    public PermissionHelper.Builder permissionBuilder;
    public String permissionMessage = "We Need Storage Permissions to access your Video to Crop Video!";
/**
 * Set in onCreate to the HomeScreen created most recently; nothing in this class sets it back to
 * null.
 */
public static    HomeScreen instance;

    /**
     * The resolver is not stored, so only the work its constructor does with this context counts;
     * it runs before SelectVideosActivity starts.
     */
    public void resolvePaths() {
        new UriPathResolver(this);

    }

    /**
     * Must run after setContentView and before the permission request in onCreate, because the
     * grant callback uses recyclerView. Every button sends its clicks to this activity's onClick,
     * which tells them apart by reference.
     */
    void initViews() {
        drawerView = findViewById(R.id.fragment_navigation_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuButton = findViewById(R.id.btnMenu);
        policyButton = findViewById(R.id.btnPolicy);
        newVideoButton = findViewById(R.id.newVideo);
        menuView = menuButton;
        menuButton.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        newVideoButton.setOnClickListener(this);


        menuButton = findViewById(R.id.btnMenu);
        menuButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // The span count is fixed at 3 columns here, while SelectVideosActivity reads its span
        // count from a resource.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * On API 29 (Q) and above the external volume is named explicitly; older versions use
     * EXTERNAL_CONTENT_URI. A null projection returns every column, so loadVideos can read _ID,
     * DATA and DURATION.
     */
    protected Cursor queryVideoCursor() {
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = null;



        // Keeps only rows whose bucket name equals the single argument, "Video Crop", and puts the
        // newest DATE_ADDED first.
        String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? ";
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        String selectedFolder = "Video Crop";
        String[] selectionArgs = {selectedFolder};
        Cursor videoCursor = getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);
        return videoCursor;
    }

    /**
     * Appends to videoItems without clearing it first, so each call adds another full copy of the
     * rows. The list must already exist; onCreate creates it before asking for permissions.
     */
    void loadVideos() {
        Cursor videoCursor = queryVideoCursor();
        if (videoCursor.getCount() > 0) {
            while (videoCursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks _ID,
                // DATA or DURATION.
                VideoItem item = new VideoItem(videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                        videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                        videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                videoItems.add(item);


            }
            Log.d("Video Count", String.valueOf(videoItems.size()));
            Log.d("folder Count", String.valueOf(videoCursor.getCount()));
        }
        // The cursor is closed even when it had no rows.
        videoCursor.close();

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }


    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {


    }

    /**
     * super is not called, so Back never finishes the activity on its own; only the dialog's
     * choices act. onCancel does nothing, so the screen stays.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new ExitDialog.Builder(this).setListener(new ExitDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // If the drawer is open this choice only closes it; otherwise System.exit ends the
                // whole process, not just this activity.
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else {
                    System.exit(0);
                }
            }
        }).create();
        exitDialog.show();
    }


    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the fields that initViews set.
        if (view == menuButton) {
            if (!drawerOpen) {
                drawerOpen = false;
                drawerLayout.openDrawer(drawerView);
            } else {
                drawerOpen = true;
                drawerLayout.closeDrawer(drawerView);
            }
        } else if (view == policyButton) {
            // Hands a fixed web address to whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://privacy-policy.example/video-crop-privacy-policy.html")));
        } else if (view == newVideoButton) {
            // Every tap repeats the permission request. On grant this screen finishes, which is
            // why SelectVideosActivity starts a new HomeScreen when going back.
            PermissionHelper.request(this, permissions, permissionMessage, permissionBuilder, new PermissionCallback() {
                @Override
                public void onDenied(Context context, ArrayList<String> arrayList) {
                    Toast.makeText(context, "We Need Storage Permissions to access your video to Crop Video!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGranted() {
                    resolvePaths();
                    startActivity(new Intent(HomeScreen.this, SelectVideosActivity.class));
                    finish();
                }
            });


        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_screen);
        // API level above P means 29 or higher. The same split by version appears in
        // SplashActivity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        permissionBuilder = new PermissionHelper.Builder().setTitle("Info").setWarningTitle("Warning");

instance=this;
        scrollView = findViewById(R.id.nested);

        final View nativeView=findViewById(R.id.ntv);
        final NativeAdView adView = (NativeAdView)nativeView;
        // With a cached AdHelper.nativeAd the view is filled at once; otherwise a new native ad is
        // requested with the R.string.nid unit. Either way, AdHelper.prepareAds runs after that.
        if(AdHelper.isAdAllowed(this)) {
            if (AdHelper.nativeAd != null) {

                AdHelper.populateAdView(this, AdHelper.nativeAd, adView);
                nativeView.setVisibility(View.VISIBLE);
                AdHelper.prepareAds(this);
                // Scrolls back to the top after the ad view is filled, so the screen opens at its
                // start.
                scrollView.scrollTo(0,0);
            } else {
                adLoader = new AdLoader.Builder(this, getResources().getString(R.string.nid))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {

                                nativeView.setVisibility(View.VISIBLE);
                                AdHelper.populateAdView(HomeScreen.this, nativeAd, adView);
                                scrollView.scrollTo(0,0);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // After each ad click, another native ad is requested through the
                                // same loader.
                                adLoader.loadAd(new AdRequest.Builder().build());
                            }
                        }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
                AdHelper.prepareAds(this);

            }
        }else {
            // When ads are not allowed, the ad container takes no space at all.
            nativeView.setVisibility(View.GONE);
        }
        // Views and the list must exist before the request below, because onGranted uses
        // recyclerView and videoItems.
        initViews();
        videoItems = new ArrayList<>();

        PermissionHelper.request(this, permissions, permissionMessage, permissionBuilder, new PermissionCallback() {
            @Override
            public void onDenied(Context context, ArrayList<String> arrayList) {
                Toast.makeText(context, "We Need Storage Permissions to access your video to Crop Video!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGranted() {
                loadVideos();
                // The adapter is built only on grant, so after a denial the grid has no adapter
                // and stays empty.
                VideoGridAdapter videoGridAdapter = new VideoGridAdapter(HomeScreen.this, videoItems);
                recyclerView.setAdapter(videoGridAdapter);
            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
