/*
 * Static shortcuts over AlertDialog.Builder; every method except createListDialog shows its dialog
 * at once. The two- and three-button variants give one listener to every button, so callers switch
 * on the which argument. Several methods are plain aliases of others.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs. Button labels are given positive, negative, neutral, in that order; the listener
 * gets DialogInterface.BUTTON_POSITIVE/NEGATIVE/NEUTRAL.
 */
public class DialogHelper {

    public static void showMessage(Context context, String title, String message) {
        // A null listener means OK simply dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showConfirm(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; the only way
        // out is OK, which reaches the listener.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static void showYesNo(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Yes maps to BUTTON_POSITIVE and No to BUTTON_NEGATIVE.
        showTwoButtonDialog(context, title, message, listener, "Yes", "No");
    }

    public static void showTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
                                           String positive, String negative) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener).show();
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
                                         String positive, String negative) {
        // Builds the same dialog as showTwoButtonDialog under another name.
        showTwoButtonDialog(context, title, message, listener, positive, negative);
    }

    public static void showThreeButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
                                             String positive, String negative, String neutral) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener)
                .setNeutralButton(neutral, listener).show();
    }

    public static void showChoiceDialog(Context context, String title, String message, DialogInterface.OnClickListener listener,
                                        String positive, String negative, String neutral) {
        // Builds the same dialog as showThreeButtonDialog.
        showThreeButtonDialog(context, title, message, listener, positive, negative, neutral);
    }

    /** A list of items; the listener gets the index of the item picked. The caller shows it. */
    public static Dialog createListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener) {
        // Uses create rather than show, so the caller can check state or add listeners before
        // showing it.
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create();
    }
}
