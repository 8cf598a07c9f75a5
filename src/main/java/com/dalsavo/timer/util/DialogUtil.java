/*
 * Opens DialogActivity as the dialog, passing it a dialog type and optionally a message under the
 * same two keys. Callers in an activity pass these as its extra data, while the main fragment uses
 * its cache and finishes on the way out.
 */
package com.dalsavo.timer.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import com.dalsavo.timer.BaseActivity;
import com.dalsavo.timer.ui.DialogActivity;
import com.dalsavo.timer.ui.main.MainBaseFragment;

/**
 * Dialog util is used to show and hide dialog.
 */
@SuppressLint("NewApi")
public class DialogUtil {

    /**
     * A shared listener for dialog buttons that only closes the dialog it is attached to.
     */
    public static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
        }
    };

    public static void showDialogFromMain(MainBaseFragment fragment, String message) {

        // The dialog type is fixed at 0 when the dialog is opened from the main fragment.
        fragment.putCache("035", Integer.valueOf(0));
        fragment.putCache("031", message);
        fragment.openActivityAndFinish(DialogActivity.class);
    }

    public static void showMessageDialog(BaseActivity activity, int dialogType, String dialogMsg) {
        activity.putExtraData("035", Integer.valueOf(dialogType));
        activity.putExtraData("031", dialogMsg);
        activity.openActivityWithFade(DialogActivity.class);
    }

    public static void startDialogActivity(BaseActivity activity, int dialogType) {
        activity.putExtraData("035", Integer.valueOf(dialogType));
        activity.openActivityWithFade(DialogActivity.class);
    }
}
