/*
 * Holds colours, an app name and an address, filled in through the nested builder, and shows a new
 * AlertDialog built from them on each show call. The builder writes into one config object and
 * build returns that same object, so setters called afterwards still change it. show builds the
 * dialog, shows it, then colours the message and buttons, which only exist once the dialog is
 * showing.
 */
package ph.talrolor.videocrop.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

/** The rating and feedback dialog: rate opens the store page, feedback writes an e-mail. */
public class FeedbackDialogConfig {
    /**
     * Colours are ARGB ints; any left unset stay 0, which is fully transparent.
     */
    private int primaryColor;
    private int primaryDarkColor;
    private int secondaryColor;
    private int secondaryDarkColor;
    private int tertiaryDarkColor;
    private String appName;
    private String feedbackEmail;

    public void show(final Activity activity) {
        TextView title = new TextView(activity);
        // An unset name prints as null, as in "Enjoying null?".
        title.setText("Enjoying " + appName + "?");
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(primaryDarkColor);
        // Padding is in pixels, not dp, so it looks smaller on dense screens.
        title.setPadding(48, 32, 48, 32);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setMessage("Rate us, or tell us what to make better.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The store link uses the running package name, so it points at whichever
                        // app shows the dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The mail goes to the set address with a subject such as "Video Crop
                        // feedback" for the name Video Crop.
                        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail))
                                .putExtra(Intent.EXTRA_SUBJECT, appName + " feedback"));
                    }
                })
                .setNegativeButton("Close", null)
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setTextColor(secondaryColor);
        // These lookups must follow show(): before it the dialog has no buttons or message view to
        // colour.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(primaryColor);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(secondaryDarkColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(tertiaryDarkColor);
    }

    public static class FeedbackDialogConfigBuilder {
        private final FeedbackDialogConfig config = new FeedbackDialogConfig();

        public FeedbackDialogConfigBuilder setPrimaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public FeedbackDialogConfigBuilder setPrimaryDarkColor(int color) {
            config.primaryDarkColor = color;
            return this;
        }

        public FeedbackDialogConfigBuilder setSecondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public FeedbackDialogConfigBuilder setSecondaryDarkColor(int color) {
            config.secondaryDarkColor = color;
            return this;
        }

        public FeedbackDialogConfigBuilder setTertiaryDarkColor(int color) {
            config.tertiaryDarkColor = color;
            return this;
        }

        public FeedbackDialogConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public FeedbackDialogConfigBuilder setFeedbackEmail(String feedbackEmail) {
            config.feedbackEmail = feedbackEmail;
            return this;
        }

        public FeedbackDialogConfig build() {
            return config;
        }
    }
}
