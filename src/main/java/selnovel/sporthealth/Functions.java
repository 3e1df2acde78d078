/*
 * Static helpers the screens share: a single progress dialog kept in a static field, short toasts,
 * an active-network check, an alert with an OK button, and a reformat of the service's timestamps
 * into month/day/year.
 */
package selnovel.sporthealth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Functions {

    /**
     * At most one progress dialog is referenced at a time; the field keeps the Context it was
     * built with until hideDialog clears it.
     */
    private static ProgressDialog dialog;

    public static void showDialog(String message, Context context) {
        // Hiding first means a second showDialog call doesn't leave the earlier dialog on screen
        // with nothing left to dismiss it.
        hideDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            // dismiss can throw if the dialog's window is already gone; that is ignored and the
            // field is cleared anyway, so the next showDialog starts fresh.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
        dialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network, which counts as offline here.
        return info != null && info.isConnected();
    }

    public static void alertDialog(Context context) {
        alertDialogmsg("No internet connection. Please connect to the internet and try again.", context);
    }

    public static void alertDialogmsg(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // The service sends DOB as yyyy-MM-dd'T'HH:mm:ss; the screens show and send back MM/dd/yyyy.
    public static String convertDate(String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            // Example: "1990-05-17T00:00:00" becomes "05/17/1990"; a null or unparsable input
            // gives an empty string, not an exception.
            return out.format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
