/*
 * The OK click asks the host DashboardActivity which permissions are missing and requests just
 * those under DashboardActivity's request code. The result therefore reaches that activity's
 * permission-result callback.
 */
package com.alteno.scooterdash.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.alteno.scooterdash.DashboardActivity;
import com.alteno.scooterdash.R;

/**
 * Tells the rider why the dashboard needs its permissions; the button asks for those still
 * missing.
 */
public class PermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast requires the fragment to be shown from a DashboardActivity; any
                        // other host throws ClassCastException on the click.
                        DashboardActivity activity = (DashboardActivity) getActivity();
                        ActivityCompat.requestPermissions(activity, activity.getMissingPermissions(),
                                DashboardActivity.REQUEST_MULTIPLE_PERMISSIONS);
                    }
                })
                .create();
    }
}
