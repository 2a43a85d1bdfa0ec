/*
 * Replacement of the unserved library me.tankery.permission: an activity that asks for the given
 * permissions, explains them with the rationale message when Android says so, points to the app's
 * settings with the permanently-denied message when they can no longer be asked for, and answers
 * the caller with RESULT_OK when all are granted, RESULT_CANCELED otherwise.
 */
package me.tankery.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequestActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RATIONALE = "rationale";
    private static final String EXTRA_PERMANENTLY_DENIED = "permanently_denied";
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SETTINGS = 2;

    private String[] permissions;

    /**
     * Asks for the permissions; the answer comes to activity.onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, String[] permissions, String rationaleMsg, String permanentlyDeniedMsg) {
        activity.startActivityForResult(intent(activity, permissions, rationaleMsg, permanentlyDeniedMsg), requestCode);
    }

    /**
     * Asks for the permissions with no answer to the caller (the context may be the application).
     */
    public static void start(Context context, String[] permissions, String rationaleMsg, String permanentlyDeniedMsg) {
        Intent intent = intent(context, permissions, rationaleMsg, permanentlyDeniedMsg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent intent(Context context, String[] permissions, String rationaleMsg, String permanentlyDeniedMsg) {
        return new Intent(context, PermissionRequestActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_RATIONALE, rationaleMsg)
                .putExtra(EXTRA_PERMANENTLY_DENIED, permanentlyDeniedMsg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (allGranted()) {
            finishWith(RESULT_OK);
        } else if (shouldShowRationale()) {
            showMessage(getIntent().getStringExtra(EXTRA_RATIONALE), false);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (allGranted()) {
            finishWith(RESULT_OK);
        } else if (shouldShowRationale()) {
            showMessage(getIntent().getStringExtra(EXTRA_RATIONALE), false);
        } else {
            // denied with "don't ask again": only the app's settings can grant it now
            showMessage(getIntent().getStringExtra(EXTRA_PERMANENTLY_DENIED), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // back from the app's settings
        finishWith(allGranted() ? RESULT_OK : RESULT_CANCELED);
    }

    /**
     * OK asks again, or opens the app's settings when the permissions are permanently denied;
     * Cancel gives up.
     */
    private void showMessage(String message, final boolean openSettings) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (openSettings) {
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTINGS);
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWith(RESULT_CANCELED))
                .show();
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldShowRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
