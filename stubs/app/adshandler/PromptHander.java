/*
 * Builds each prompt on the caller's activity with the framework AlertDialog and shows it at once.
 * crossPromotionDialog does not use bgcolor, textcolor or src.
 */
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.cytezo.shareall.R;

/**
 * Stand-in for the ad SDK's prompts (outside code that can't be had): plain dialogs. The rating
 * prompt's OK opens the app's store page; the cross-promotion dialog's OK calls the caller back.
 */
public class PromptHander {

    public interface OnCPDialogClick {
        void clickOK();
    }

    /** finishOnClose: the activity finishes when the prompt closes. */
    public void ratee(final Activity activity, Drawable icon, final boolean finishOnClose) {
        new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener runs on any close, OK and cancel alike, so the
                        // activity finishes after either button.
                        if (finishOnClose) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public void crossPromotionDialog(Activity activity, final OnCPDialogClick click, String header,
                                     String description, String bgcolor, String textcolor, String src) {
        new AlertDialog.Builder(activity)
                .setTitle(header)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click.clickOK();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
