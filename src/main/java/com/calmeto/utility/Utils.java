/*
 * Static helpers used by activities: flags that start a fresh task, a fullscreen window, showing
 * and hiding the keyboard, the device's ANDROID_ID, and a MIME type from a URL's extension.
 */
package com.calmeto.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

public class Utils {

    /**
     * With NEW_TASK and CLEAR_TASK together, the started activity becomes the only one in its
     * task, so Back does not return to the caller.
     */
    public static void makeIntentAsClearHistory(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void hideStatusbar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view's window token still targets this activity's
        // window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so calling it while the keyboard is already shown hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MIME type from the URL's extension; SubRip and WebVTT subtitles by name.
     */
    public static String getMimeType(String url, Context context) {
        // Lower-casing lets "movie.SRT" match: it gives "srt" and so "application/x-subrip".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (extension.equals("srt")) {
            return "application/x-subrip";
        }
        if (extension.equals("vtt")) {
            return "text/vtt";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
