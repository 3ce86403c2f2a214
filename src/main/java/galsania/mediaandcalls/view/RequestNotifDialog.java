/*
 * Shows a dialog asking for notification access. OK calls MainActivity.requestNotificationAccess,
 * and Cancel shows a toast and finishes the activity. The dialog field lets showDialog skip when a
 * dialog is already showing and lets closeDialog dismiss it later. OK casts the activity, so the
 * dialog needs MainActivity as its host.
 */
package galsania.mediaandcalls.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import galsania.mediaandcalls.R;
import galsania.mediaandcalls.activities.MainActivity;

public class RequestNotifDialog {
    Dialog dialog;
    public void showDialog(Activity activity) {
        // Prevents a second dialog from stacking while the first is visible.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The back key and outside taps cannot close it; only its buttons or closeDialog do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.request_notification_dialog);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(
                        activity.getApplicationContext(),
                        activity.getString(R.string.app_name) + " Cannot run without permission",
                        Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            }
        });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)activity).requestNotificationAccess();
            }
        });
        dialog.show();
    }

    public void closeDialog() {
        // Does nothing if no dialog was created or it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
