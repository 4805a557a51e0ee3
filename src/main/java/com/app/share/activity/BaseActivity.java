/*
 * Base activity for the app's screens that adds shared helpers for progress dialogs, alert
 * dialogs, toasts, snackbars, keyboard hiding, fragment adding and full-screen ads. A static flag,
 * shared by every subclass instance, tracks whether the app left the foreground. onStop sets it,
 * while onCreate, onBackPressed and finish clear it. onRestart reads it to decide whether to open
 * the password page before clearing it again. One static AHandler is shared by all screens for
 * ads, and MyHandler routes Handler messages to an overridable handleMessage hook.
 */
package com.app.share.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;

import com.app.share.util.Prefs;
import com.cytezo.shareall.R;

public class BaseActivity extends AppCompatActivity {

    public static final long SCAN_WAIT_TIME = 120000;
    private static final String TAG = "BaseActivity";
    /**
     * Static, so every activity and getHandler use the same ad handler instance.
     */
    private static AHandler aHandler = new AHandler();
    /**
     * Set in onStop and read in onRestart. A restart right after a stop opens the password page.
     * Screens closed by back or finish clear it first, so they do not trigger that check.
     */
    public static boolean isMainMenuPassword = false;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly created screen starts with the flag cleared, so creating it does not count as
        // returning to the app.
        isMainMenuPassword = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both conditions must hold: the flag is still true from onStop, and the stored preference
        // is on (default false when unset).
        if(isMainMenuPassword){
            boolean showPassword = Prefs.getBooleanPref(BaseActivity.this, "PREF_SHOW_PASSWORD", false);
            if(showPassword){
                Intent intent = new Intent();
                // Targets the activity by class name string, so a wrong name only shows up at
                // runtime.
                intent.setClassName(BaseActivity.this, "com.cytezo.shareall.activity.PasswordPageActivity");
                startActivity(intent);
            }
        }
        // Cleared whether or not the page was shown, so the next restart needs a fresh onStop
        // first.
        isMainMenuPassword = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as gone to the background. The next onRestart uses this unless back,
        // finish or a new onCreate clears it first.
        isMainMenuPassword = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which may already have called finish and cleared the flag; clearing
        // again is harmless.
        isMainMenuPassword = false;
    }

    @Override
    public void finish() {
        super.finish();
        isMainMenuPassword = false;
    }

    public void showProgressDialog() {

        try {
            // Dismisses any dialog still held before the field is overwritten, so the old one
            // cannot stay on screen without a reference. Failures from a dead window are
            // swallowed.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

        } catch (Exception e) {

        }
        try {
            mProgressDialog = new Dialog(this, R.style.TransDialog);
            mProgressDialog.setContentView(R.layout.view_progress_dialog);
            // Not cancelable, so the dialog stays until hideProgressDialog is called.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideProgressDialog() {
        try {
            // The isShowing check skips dialogs that were never shown or are already gone. The
            // field keeps the old instance after dismissal.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

            }
        } catch (Exception e) {
        }
    }

    public void showAlertError(int stringId) {
        showAlertErrorString(getResources().getString(stringId));
    }


    public void showAlertErrorString(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Concatenating with "" turns a null message into the text "null" rather than failing.
        builder.setMessage("" + message);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        try {
            dialog.setCanceledOnTouchOutside(false);
            // Skips showing while the activity is finishing, since the window may no longer accept
            // dialogs.
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public void showAlertErrorString(int message, int buttonTxt, DialogActionListner dialogActionListner) {
        showAlertErrorString(getResources().getString(message), getResources().getString(buttonTxt), dialogActionListner);
    }

    public void showAlertErrorString(int message, int buttonPositive, int buttonNegative, DialogActionListner dialogActionListner) {
        showAlertErrorString(getResources().getString(message), getResources().getString(buttonPositive), getResources().getString(buttonNegative), dialogActionListner);
    }


    public void showAlertErrorString(String message, String buttonTxt, final DialogActionListner dialogActionListner) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + message);
        // Back cancels the dialog and reaches onCancel, but touches outside are blocked further
        // down.
        builder.setCancelable(true);
        builder.setPositiveButton(buttonTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();

                        if (dialogActionListner != null)
                            dialogActionListner.onPositiveButton();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogActionListner != null)
                    dialogActionListner.onCancel();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        try {
            dialog.setCanceledOnTouchOutside(false);
            // Unlike the other overloads, this one does not check isFinishing. A failure to show
            // falls back to a toast with the same message.
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
            showToast(message);

        }
    }


    public void showAlertErrorString(String message, String buttonPositive, String buttonNegative, final DialogActionListner dialogActionListner) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + message);
        builder.setCancelable(true);
        builder.setPositiveButton(buttonPositive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();
                        if (dialogActionListner != null)
                            dialogActionListner.onPositiveButton();
                    }
                });

        // Both the negative button and a back-key cancel report onCancel, so the listener cannot
        // tell them apart.
        builder.setNegativeButton(buttonNegative,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();

                        if (dialogActionListner != null)
                            dialogActionListner.onCancel();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogActionListner != null)
                    dialogActionListner.onCancel();
            }
        });
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        try {
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void hideKeyBoard() {
        // Only acts when a view has focus, since its window token is needed to hide the keyboard.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showToast(String message) {
        // Null or empty text is ignored. The application context keeps the toast from holding this
        // activity.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int stringId) {
        String message = getResources().getString(stringId);
        if (!TextUtils.isEmpty(message))
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showSnackBar(View rootView, Object message) {
        Snackbar snackbar;

        // An Integer is treated as a string resource id and a String as literal text. Any other
        // type returns without showing anything.
        if (message instanceof Integer) {
            snackbar = Snackbar.make(rootView, (Integer) message, Snackbar.LENGTH_LONG);
        } else if (message instanceof String) {
            snackbar = Snackbar.make(rootView, (String) message, Snackbar.LENGTH_LONG);
        } else
            return;
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.snakbar_bg));
        // Looks up the snackbar's built-in text view by the support library id to recolour it.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.snakbar_text));
        snackbar.show();
    }


    /**
     * Empty hook that subclasses override to receive messages posted to a MyHandler built for
     * them.
     */
    protected void handleMessage(Message msg) {
    }

    public void callFullAd() {
        aHandler.showFullAds(this, false);
    }
    /**
     * Static nested class holding a direct reference to the activity. Each message is passed to
     * that activity's handleMessage after the default handling.
     */
    public static class MyHandler extends Handler {

        private BaseActivity baseActivity;

        public MyHandler(BaseActivity appCompatActivity) {

            baseActivity = appCompatActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            baseActivity.handleMessage(msg);
        }
    }

    public static AHandler getHandler() {
        return aHandler;
    }

    public void addFragment(Fragment newFragment, boolean addToBackSatck, @IdRes int fragment_conatiner) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The back stack entry is named after Class.toString(), e.g. "class
        // com.app.share.fragments.X", so lookups by name must use that form.
        if (addToBackSatck)
            ft.addToBackStack(newFragment.getClass().toString());

        ft.add(fragment_conatiner, newFragment);

        ft.commit();
    }

    /**
     * Listener for the alert overloads. onPositiveButton fires after the positive button dismisses
     * the dialog, and onCancel fires for the negative button or a cancel.
     */
    public interface DialogActionListner {
        public void onCancel();

        public void onPositiveButton();
    }


}
