/*
 * Splash screen whose circular progress button fills from 1 to 100 over three seconds. A tap on
 * the button asks for storage permissions: only READ above API 28, and WRITE plus READ on API 28
 * and below. On grant it runs UriPathResolver, opens HomeScreen and finishes itself. On denial it
 * shows the permission message as a long toast. AdHelper.prepareAds is called once during
 * onCreate.
 */
package ph.talrolor.videocrop;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.dd.CircularProgressButton;
import ph.talrolor.videocrop.permissions.PermissionCallback;
import ph.talrolor.videocrop.permissions.PermissionHelper;
import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.UriPathResolver;

public class SplashActivity extends AppCompatActivity {
    public String permissions[];

    public PermissionHelper.Builder permissionBuilder;
    public String permissionMessage = "We Need Storage Permissions to access your Video to Crop Video!";
    DisplayMetrics metrics;

    /**
     * Drives the button's progress from 1 to 100 over 3000 ms. The accelerate-decelerate curve
     * makes it move slowly near both ends and fastest around the middle.
     */
    private void animateProgress(final CircularProgressButton btn) {
        ValueAnimator progressAnimation = ValueAnimator.ofInt(1, 100);
        progressAnimation.setDuration(3 * 1000);
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer because the animator was built with ofInt.
                Integer value = (Integer) animation.getAnimatedValue();
                btn.setProgress(value);
            }
        });
        progressAnimation.start();
    }
    /**
     * The resolver is not stored, so only the work its constructor does with this context counts.
     */
    void resolvePaths(){
        new UriPathResolver(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flag keeps the screen on while this activity's window is showing.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        permissionBuilder = new PermissionHelper.Builder().setTitle("Info").setWarningTitle("Warning");

        AdHelper.prepareAds(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final CircularProgressButton circularProgressButton = findViewById(R.id.circularButton1);


        circularProgressButton.setIndeterminateProgressMode(true);
        circularProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each tap asks again, so a user who denied can retry from the same button.
                PermissionHelper.request(SplashActivity.this, permissions, permissionMessage, permissionBuilder, new PermissionCallback() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> arrayList) {
                        Toast.makeText(context, permissionMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onGranted() {
                        // Paths are resolved before HomeScreen starts, and finish keeps the splash
                        // screen out of the back stack.
                        resolvePaths();
                        startActivity(new Intent(SplashActivity.this,HomeScreen.class));
                        finish();
                    }
                });
            }
        });
        animateProgress(circularProgressButton);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
