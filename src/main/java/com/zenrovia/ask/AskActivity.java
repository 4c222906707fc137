/*
 * Receives permission names and rationale messages through its starting intent and asks the system
 * only when at least one permission is not yet granted. When the answer holds a refusal, the
 * rationale for the first refused permission is shown at most once. OK asks again for all
 * permissions, and Cancel gives up. Every path ends in sendResults, which broadcasts the
 * per-permission results locally under Ask.ACTION_RESULT, in the order received and with the
 * caller's request number, then finishes the screen.
 */
package com.zenrovia.ask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The screen Ask starts: requests the permissions, shows the rationale of the first refused one
 * once (the user may then be asked again), and sends the answers back to Ask.
 */
public class AskActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    private String[] permissions;
    private String[] rationales;
    /**
     * Keeps the dialog to one showing per instance, so a second refusal goes straight to
     * sendResults instead of asking in a loop.
     */
    private boolean rationaleShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(Constants.PERMISSIONS);
        rationales = getIntent().getStringArrayExtra(Constants.RATIONAL_MESSAGES);
        if (permissions == null) {
            permissions = new String[0];
        }
        if (rationales == null) {
            rationales = new String[0];
        }
        // A recreated screen (savedInstanceState not null) does not ask again, so one launch sends
        // one request.
        if (savedInstanceState == null) {
            ask();
        }
    }

    private void ask() {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            // allGranted starts true, so an empty permission list counts as all granted and an
            // empty result is broadcast at once.
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            sendResults(results);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back empty: every permission counts as refused.
        final int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Pads to the length of the intent's list. For example, with three permissions and an
            // empty grantResults, all three become PERMISSION_DENIED.
            results[i] = i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The rationale index must exist. With permissions [A, B], rationales [rA], A granted
            // and B refused, i = 1 is not below 1, so no dialog is shown and the results are sent.
            if (results[i] != PackageManager.PERMISSION_GRANTED && !rationaleShown && i < rationales.length) {
                rationaleShown = true;
                new AlertDialog.Builder(this)
                        .setMessage(rationales[i])
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new answer comes back through this same method;
                                // rationaleShown is now true, so it ends in sendResults.
                                ActivityCompat.requestPermissions(AskActivity.this, permissions, REQUEST_CODE);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendResults(results);
                            }
                        })
                        .show();
                return;
            }
        }
        sendResults(results);
    }

    private void sendResults(int[] results) {
        Intent intent = new Intent(Ask.ACTION_RESULT);
        intent.putExtra(Constants.PERMISSIONS, permissions);
        intent.putExtra(Constants.GRANT_RESULTS, results);
        // -1 when the starter put no request number in the intent.
        intent.putExtra(Ask.REQUEST, getIntent().getIntExtra(Ask.REQUEST, -1));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
