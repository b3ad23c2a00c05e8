/*
 * Static helpers for logging under one tag, building display names and badge text, converting dp
 * to pixels, comparing dotted version strings, creating ids and UTC timestamps, reading extensions
 * from file URLs, and opening attachments, the keyboard and the wish screen. The URL helpers build
 * on each other: getFileExtension first strips the query and fragment through
 * getFileUrlOnWebActivity, and the PDF check and attachment naming both depend on that extension.
 * The only shared state used is AppPreferences.appContext, which the one-argument showTodayWish
 * overload reads.
 */
package com.cybenex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cybenex.content.new_models.Content;
import com.cybenex.content.wish.ActivityWish;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.res.DrawableRes;
import app.res.StringResourceIds;
import preferences.AppPreferences;

/**
 * Static helpers used all over the app: logging, names, sizes, file URLs and a few screen
 * openers.
 */
public final class Utilities {

    /**
     * The tag under which Log(Throwable), Log(String) and appendLog write.
     */
    public static final String TAG = "Hub";

    private Utilities() {
    }

    // ---- logging -------------------------------------------------------------------------

    public static void Log(Throwable throwable) {
        if (throwable != null) {
            // A null throwable is ignored. The exception's message is used when it has one,
            // otherwise its toString(), and the stack trace is always attached, all at error
            // level.
            android.util.Log.e(TAG, throwable.getMessage() == null ? throwable.toString() : throwable.getMessage(), throwable);
        }
    }

    public static void Log(String message) {
        // String.valueOf writes a null message as the text "null".
        android.util.Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        d(tag, message);
    }

    public static void debugLog(String tag, String message) {
        d(tag, message);
    }

    public static void appendLog(String message) {
        // Unlike Log(String), this writes at debug level.
        d(TAG, message);
    }

    // ---- names ---------------------------------------------------------------------------

    /** "First Last", leaving out an empty part. */
    public static String getName(String firstName, String lastName) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        // Null parts count as empty, and the final trim removes the gap left by an empty part:
        // ("", "Smith") gives "Smith", and both empty give "".
        return (first + " " + last).trim();
    }

    public static String getUserName(String firstName, String lastName) {
        return getName(firstName, lastName);
    }

    /** The display name when the user has one, else "First Last". */
    public static String getUserName(String displayName, String firstName, String lastName) {
        // A display name of only spaces is not empty, so it is trimmed to "" and returned instead
        // of falling back to the first and last name.
        return !TextUtils.isEmpty(displayName) ? displayName.trim() : getName(firstName, lastName);
    }

    /** "First L." */
    public static String getNameWithLastInitials(String firstName, String lastName) {
        String last = lastName == null ? "" : lastName.trim();
        // Only the first letter of the last name is kept and upper-cased: ("ana", "smith") gives
        // "ana S.", and an empty last name gives just "ana".
        return getName(firstName, last.isEmpty() ? "" : last.substring(0, 1).toUpperCase() + ".");
    }

    /** "5th Anniversary" for 5 years. */
    public static String getAnniversaryString(int years, String label) {
        String suffix = "th";
        // 11, 12 and 13 always take "th", even at the end of a larger number: 11 gives "11th" and
        // 112 gives "112th", while 21 gives "21st", 22 gives "22nd" and 0 gives "0th".
        if (years % 100 < 11 || years % 100 > 13) {
            switch (years % 10) {
                case 1: suffix = "st"; break;
                case 2: suffix = "nd"; break;
                case 3: suffix = "rd"; break;
                default: break;
            }
        }
        // A null label still leaves the separating space: 5 with a null label gives "5th ".
        return years + suffix + " " + (label == null ? "" : label);
    }

    /** Badge text for an unread count: empty for none, "99+" above 99. */
    public static String getCountForDisplay(int count) {
        if (count <= 0) {
            return "";
        }
        // 99 shows as "99" and 100 as "99+". Zero and negative counts show no badge.
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** Background colours for the initials avatar, by letter, and "DEFAULT" for anything else. */
    public static Map<String, String> GetInitialsColorHashMap() {
        String[] colors = {"#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4",
                "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFC107"};
        Map<String, String> map = new HashMap<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            // The 26 letters share 13 colours by index modulo 13, so A and N get the same colour,
            // as do B and O, up to M and Z. Keys are upper-case only, so a lower-case initial
            // finds no entry and needs "DEFAULT". A new map is built on every call.
            map.put(String.valueOf(c), colors[(c - 'A') % colors.length]);
        }
        map.put("DEFAULT", "#607D8B");
        return map;
    }

    // ---- sizes ---------------------------------------------------------------------------

    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static float convertDpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        // This reads the system Resources, so the width does not depend on any app context or its
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int GetDeviceWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    // ---- versions, ids, dates ------------------------------------------------------------

    /** Compares dotted version strings: 1 when first is newer, 0 when equal, -1 when older. */
    public static int compare(String first, String second) {
        String[] a = first == null ? new String[0] : first.split("\\.");
        String[] b = second == null ? new String[0] : second.split("\\.");
        // The loop runs to the longer list, and a missing part counts as 0. So "1.2" equals
        // "1.2.0", and "1.10" is newer than "1.9" because parts compare as numbers, not text. A
        // null version counts as "0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntSafe(a[i]) : 0;
            int y = i < b.length ? parseIntSafe(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseIntSafe(String s) {
        try {
            // Non-digits are stripped before parsing, so "3-beta" reads as 3. A part with no
            // digits, or one too large for int, reads as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String generateUniqueMessageID() {
        return UUID.randomUUID().toString();
    }

    /** The current time as an ISO-8601 UTC string. */
    public static String getDateInUTCFormat() {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and 'Z' is a literal that is correct only because the
        // zone is set to UTC on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }

    // ---- files and urls ------------------------------------------------------------------

    public static String getFileUrl(String path) {
        return path == null ? "" : path.trim();
    }

    /** The url without its query and fragment, so that the extension can be read. */
    public static String getFileUrlOnWebActivity(String url) {
        if (url == null) {
            return "";
        }
        // The URL is cut at whichever of '?' or '#' comes first: "a/b.pdf?x=1#p" gives "a/b.pdf",
        // and "a#x?y" gives "a".
        int cut = url.length();
        int q = url.indexOf('?');
        int h = url.indexOf('#');
        if (q >= 0) cut = Math.min(cut, q);
        if (h >= 0) cut = Math.min(cut, h);
        return url.substring(0, cut);
    }

    /** Lower-case extension of a file name or url, "" when it has none. */
    public static String getFileExtension(String url) {
        String path = getFileUrlOnWebActivity(url);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot only counts if it lies in the last path segment: "dir.v2/file" gives "", "a/b.PDF"
        // gives "pdf", and a trailing dot gives "".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getExtentionFromPath(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // The own parser is used whenever MimeTypeMap finds no extension.
        return TextUtils.isEmpty(extension) ? getFileExtension(path) : extension.toLowerCase(Locale.US);
    }

    /** The url of an attachment with its spaces encoded; the label names the file when the url does not. */
    public static String extractUrlForAttachment(String label, String url) {
        // Only spaces are encoded here; every other character is left as it is.
        String result = url == null ? "" : url.trim().replace(" ", "%20");
        if (getFileExtension(result).isEmpty() && !TextUtils.isEmpty(label) && !getFileExtension(label).isEmpty()) {
            // The name goes into the query, which getFileExtension strips, so the URL's own
            // extension stays "". For example, ".../download?id=7" with the label "report.pdf"
            // becomes ".../download?id=7&name=report.pdf".
            result = result + (result.contains("?") ? "&" : "?") + "name=" + Uri.encode(label);
        }
        return result;
    }

    public static boolean checkToShowPdfViewer(String url) {
        // The extension is read from the path only and in lower case, so "X.PDF?dl=1" counts as a
        // PDF.
        return "pdf".equals(getFileExtension(url));
    }

    /** A url typed in a post, with a scheme added when it has none. */
    public static String GetUrlForPreview(String text) {
        String url = text == null ? "" : text.trim();
        if (!url.toLowerCase(Locale.US).startsWith("http://") && !url.toLowerCase(Locale.US).startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static int getAttachmentIconByExtension(String extension) {
        // Anything other than "pdf", in any case, including null, gets the generic document icon.
        return "pdf".equalsIgnoreCase(extension) ? DrawableRes.ic_pdf : DrawableRes.ic_doc;
    }

    /** Opens a chat attachment in the app that handles its type. */
    public static void OpenAttachedDocument(Context context, int position, Object attachmentId, String url, boolean isLocal,
                                            boolean openExternally, String mimeType, String messageId, Object callback) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file still on the device goes through the app's file provider: a file link would be refused.
        Uri uri = isLocal && !url.contains("://") ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(url)) : Uri.parse(url);
        if (TextUtils.isEmpty(mimeType)) {
            // Without a MIME type, the system works out the type from the URI itself.
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        // NEW_TASK allows a non-Activity context to start the viewer. The read grant lets the
        // viewer open a content URI from the file provider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing viewer app is caught; in that case the user sees the "no data found"
            // toast.
            Toast.makeText(context, context.getString(StringResourceIds.no_data_found), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDownloadToast(Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(StringResourceIds.downloading), Toast.LENGTH_SHORT).show();
        }
    }

    // ---- ui ------------------------------------------------------------------------------

    public static void hideSoftKeyboard(Context context) {
        // This does nothing when no view has focus, because the window token is taken from the
        // focused view.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** The language of the current keyboard, or the app language when it cannot be read. */
    public static String GetKeyBoardLanguageCode(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
            if (subtype != null && !TextUtils.isEmpty(subtype.getLanguageTag())) {
                // Only the language part of the tag is kept, so "en-US" gives "en".
                return subtype.getLanguageTag().split("-")[0];
            }
        } catch (Exception e) {
            Log(e);
        }
        // This fallback is the default locale, which ActionHelper.setLocale may have changed.
        return Locale.getDefault().getLanguage();
    }

    /** Web content debugging only in debuggable builds. */
    public static void enableWebViewDebugging(WebView webView) {
        if (webView != null) {
            boolean debuggable = (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
    }

    /** Opens the wish screen for today's milestones, starting at the first one. */
    public static void showTodayWish(Context context, ArrayList<Content> wishes) {
        if (context == null || wishes == null || wishes.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_wishes", wishes);
        // The wish screen always opens at the first milestone in the list.
        bundle.putInt("extra_index", 0);
        try {
            ActivityWish.start(context, bundle);
        } catch (Exception e) {
            Log(e);
        }
    }

    public static void showTodayWish(ArrayList<Content> wishes) {
        // This uses the statically held application context; if that is null, the call does
        // nothing.
        showTodayWish(AppPreferences.appContext, wishes);
    }
}
