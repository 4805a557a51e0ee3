/*
 * Launch screen that starts the MediaTracker service, then routes on the first extra it finds
 * among type1 to type7 in the opening intent. A type2 value is opened as a URI, type3 text goes to
 * InAppPrompt, and every other case enters the permission chain, with type4 to type7 recorded in
 * type_new. checkPermissions asks for one missing permission at a time, and each grant seen in
 * onRequestPermissionsResult calls it again until all pass. Then TermsPolicyActivity is started
 * with type_new and this screen finishes. A denial offers the app settings page, and
 * isCalledSettings makes onResume rerun the check on return.
 */
package com.cytezo.shareall.firebase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import app.pnd.mediatracker.MediaTracker;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.MainActivity;
import com.cytezo.shareall.activity.TermsPolicyActivity;

public class FireBase extends AppCompatActivity {
    /**
     * One request code is shared by every permission request, and onRequestPermissionsResult acts
     * only on this code.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;
    /**
     * Created on the first permission request and reused after that, both as the screen content
     * and as the Snackbar anchor; it is null until then.
     */
    private ImageView view;
    /**
     * Stays empty unless a type4 to type7 extra was found, and is forwarded to TermsPolicyActivity
     * under KEY_NEW_OPEN.
     */
    String type_new = "";
    /**
     * Set only when the denial dialog sends the user to app settings; onResume reads it and clears
     * it.
     */
    boolean isCalledSettings = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is started on every create, before any routing.
        startService(new Intent(this, MediaTracker.class));

        Intent mainintent = getIntent();
        if (getIntent() != null) {
            // The extras are tested in order and the first non-null one wins, so an intent
            // carrying both type2 and type4 takes the type2 branch.
            if (mainintent.getStringExtra("type1") != null) {
                callMain();
            } else if (mainintent.getStringExtra("type2") != null) {
                // If no activity can handle the URI, startActivity throws and the catch falls back
                // to the permission chain; finish is then skipped because it comes after the
                // throwing call.
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(mainintent.getStringExtra("type2")));
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    callMain();
                }
            } else if (mainintent.getStringExtra("type3") != null) {
                // type3 text is shown in InAppPrompt. This branch requests no permissions and
                // finishes once the text is handed on, so OK returns to where the push was tapped.
                Intent intent = new Intent(FireBase.this, InAppPrompt.class);
                intent.putExtra(InAppPrompt.KEY_TEXT, mainintent.getStringExtra("type3"));
                startActivity(intent);
                finish();
            } else if (mainintent.getStringExtra("type4") != null) {
                // The type4 to type7 branches differ only in the string they forward to
                // TermsPolicyActivity.
                type_new = "type4";
                callMain();
            } else if (mainintent.getStringExtra("type5") != null) {
                type_new = "type5";
                callMain();
            } else if (mainintent.getStringExtra("type6") != null) {
                type_new = "type6";
                callMain();
            } else if (mainintent.getStringExtra("type7") != null) {
                type_new = "type7";
                callMain();
            } else {
                // An intent with none of the known extras takes the same path as type1, with
                // type_new left empty.
                callMain();
            }
        } else {
            callMain();
        }
    }

    private void callMain() {
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits the recheck to a return from the settings screen, so an ordinary resume
        // does not issue another request.
        if(isCalledSettings)
            checkPermissions();
        // It is cleared on every resume, so one trip to settings gives exactly one recheck.
        isCalledSettings = false;
    }

    /**
     * Permissions are checked in a fixed order, and only the first one missing is requested. For
     * example, if GET_ACCOUNTS is granted and WRITE_EXTERNAL_STORAGE is not, only the storage
     * write permission is asked for, and the grant callback reruns this method to move on to the
     * next one.
     */
    private void checkPermissions(){
        if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.GET_ACCOUNTS,"Allows an application to read your account name.");
        }else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE,"Allows an application to write into external storage");
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE,"Allows an application to read from external storage.");
        } else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.INTERNET,"Allows an application to fetch new updates.");
        } else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.ACCESS_WIFI_STATE,"Allows an application to check WiFi status while connecting to device.");
        } else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.ACCESS_NETWORK_STATE,"Allows an application to check WiFi status while connecting to device.");
        } else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.CHANGE_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.CHANGE_WIFI_STATE,"Allows an application to connect to other device through WiFi.");
        } else if (ContextCompat.checkSelfPermission(FireBase.this, Manifest.permission.CHANGE_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.CHANGE_NETWORK_STATE,"Allows an application to connect to other device through WiFi.");
        } else {
            // Reached only when every check above passes. type_new is an empty string for type1,
            // for an intent without extras, and for a type2 fallback.
            startActivity(new Intent(FireBase.this, TermsPolicyActivity.class).putExtra(MainActivity.KEY_NEW_OPEN, type_new));
            finish();
        }
    }

    /**
     * The first call replaces the content with a white ImageView showing the app icon. If the
     * system says to show a rationale, the request waits for OK on an indefinite Snackbar;
     * otherwise it is sent at once.
     */
    private void callPermissionRequest(final String permission,String msg){
        if(view == null) {
            view = new ImageView(FireBase.this);
            view.setBackgroundColor(Color.WHITE);
            view.setImageResource(R.drawable.app_icon);
            setContentView(view);
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(FireBase.this,
                permission)) {
            // LENGTH_INDEFINITE keeps the message on screen until its OK action is tapped, and
            // that tap sends the request.
            Snackbar.make(view, msg,
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(FireBase.this,
                            new String[]{permission},
                            MY_PERMISSIONS_REQUEST);
                }
            }).show();

        } else {
            ActivityCompat.requestPermissions(FireBase.this,
                    new String[]{permission},
                    MY_PERMISSIONS_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // An empty grantResults array counts as a denial, the same as an explicit refusal;
                // only index 0 is read because each request carries a single permission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant moves the chain on to the next missing permission, or to
                    // TermsPolicyActivity once none are left.
                    checkPermissions();
                } else {
                    AlertDialog prompt = new AlertDialog.Builder(this).create();
                    prompt.setTitle("Required Permissions");
                    prompt.setMessage("Please allow required permissions to use SHAREall.\nGo to App->Permissions and then enable all permissions.");
                    prompt.setButton(AlertDialog.BUTTON_POSITIVE, "Enable",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dia, int arg1) {
                                    // Set before leaving, so that onResume reruns checkPermissions
                                    // when the user comes back from settings.
                                    isCalledSettings = true;
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI built from this app's own name opens its
                                    // details page, where the permissions can be switched on.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                    prompt.show();
                }
        }
    }
}
