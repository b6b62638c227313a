/*
 * Static helpers used across the app. They build alert dialogs and read JSON keys without
 * throwing. They rewrite image URLs with size parameters and size views once layout has happened.
 * They convert between clock strings and seconds, classify content type codes and guest emails,
 * detect tablets, find a local IP address and apply the saved language to resources. The methods
 * share no state; each works only on its arguments, the platform and the stored user preferences.
 */
package com.melderia.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.melderia.android.Defines;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {
    
    public static void SetLanguage() {
    }
    
    /**
     * A button is added only when its title is non-empty; titles must not be null, since equals is
     * called on them. The builder is returned, so the caller still has to show the dialog.
     */
    public static AlertDialog.Builder alertBuild(Context context, AlertDialogHelper helper) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setTitle(helper.mTitle)
        .setMessage(helper.mMessage);
        
        if (!helper.mPositiveTitle.equals("")) {
            builder.setPositiveButton(helper.mPositiveTitle, helper.mPositiveClickListener);
        }
        if (!helper.mNegativeTitle.equals("")) {
            builder.setNegativeButton(helper.mNegativeTitle, helper.mNegativeClickListener);
        }

        builder.create();
        
        return builder;
    }
    
    /**
     * Returns null both when the key is missing and when get throws for any other reason, so
     * callers cannot tell these cases apart.
     */
    public static Object safeGet(JSONObject json, String key) {
        Object obj = null;
        try {
            obj = json.get(key);
        } catch (Exception e) {
            // EMPTY
        }
        
        return obj;
    }

    public static String changeURLImageSize(String url, int width, int height) {

        if (url == null || url.isEmpty()) {
            return "";
        }
        
        if (url.contains("placehold.it")) {
            ODKLog.d("Utils", "placehold.it ORIGINAL: " + url);
            return "http://placehold.it/" + String.valueOf(width) + "x" + String.valueOf(height);
        }

        StringBuilder builder = new StringBuilder();
        Uri uri = Uri.parse(url);
        Iterator<String> iterator = uri.getQueryParameterNames().iterator();
        // With no '?', or a '?' at index 0, the whole string is used as the base before the new
        // query.
        int iParam = url.indexOf("?");

        if (iParam > 0) {
            builder.append(url.substring(0, iParam));
        } else {
            builder.append(url);
        }

        builder.append("?");

        while (iterator.hasNext()) {
            String key = iterator.next();

            if (key.compareTo("w") == 0 || key.compareTo("h") == 0) {
                continue;
            }

            builder.append(key);
            builder.append("=");
            builder.append(uri.getQueryParameter(key));
            builder.append("&");
        }

        builder.append("w=").append(String.valueOf(width)).append("&").append("h=")
                .append(String.valueOf(height));

        return builder.toString();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void resizeViewAuto(View view, final float ratio) {
        // The measured width is known only after layout, so the height is set during the first
        // global-layout pass. The listener removes itself so this happens once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // removeGlobalOnLayoutListener is the older name for the same removal,
                        // used below API 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        ViewGroup.LayoutParams params = view.getLayoutParams();

                        params.width = view.getMeasuredWidth();
                        // Height is the width times the ratio, truncated; width 1080 with ratio
                        // 0.5625 gives 607.5, which is set as 607.
                        params.height = (int) (params.width * ratio);

                        view.setLayoutParams(params);
                    }
                });
    }

    /**
     * Accepts "m:s" or "h:m:s"; fields past the third are ignored. Fewer than two fields, or any
     * non-numeric field, gives 0. For example, "1:02:03" gives 3600+120+3=3723, and "5:30" gives
     * 330.
     */
    public static int toSeconds(String time) {
        String[] times = time.split(":");

        try {
            if (times.length < 2) {
                return 0;
            }

            if (times.length == 2) {
                return  Integer.parseInt(times[0]) * 60 +
                        Integer.parseInt(times[1]);
            }

            return  Integer.parseInt(times[0]) * 60 * 60 +
                    Integer.parseInt(times[1]) * 60 +
                    Integer.parseInt(times[2]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The inverse of toSeconds. Hours appear only when non-zero, while minutes and seconds always
     * have two digits. For example, 3723 gives "01:02:03" and 330 gives "05:30".
     */
    public static String toTimeFormat(Integer second) {
        Integer hour = second / 60 / 60;
        String periodTime = "";

        if (hour > 0) {
            periodTime += String.format("%02d:", hour);
        }

        periodTime += String.format("%02d:", ((second) % 3600) / 60);
        periodTime += String.format("%02d", second % 60);

        return periodTime;
    }

    /**
     * Matches either of the two codes that isMovieWithoutPPV and isPremiumVOD each check
     * separately; null or empty codes never match.
     */
    public static boolean isMovie(String typeCode) {
        if (typeCode == null || typeCode.isEmpty()) {
            return false;
        }
        
        return (typeCode.compareTo("808") == 0 || typeCode.compareTo("2175") == 0);
    }
    
    public static boolean isMovieWithoutPPV(String typeCode) {
        if (typeCode == null || typeCode.isEmpty()) {
            return false;
        }
        
        return (typeCode.compareTo("808") == 0);
    }
    
    public static boolean isPremiumVOD(String typeCode) {
        if (typeCode == null || typeCode.isEmpty()) {
            return false;
        }
        
        return (typeCode.compareTo("2175") == 0);
    }
    
    /*
     * There is no way to do this with 100% accuracy; this combines heuristics
     * (screen size and density, build properties and, on KitKat and later, the WebView user agent). */
    
    public static boolean isTabletDevice(Context ctx) {    
        // Every heuristic must agree. Short-circuit evaluation means the costly WebView check runs
        // only after the other two pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkTabletDeviceWithScreenSize(ctx) && checkTabletDeviceWithProperties() && checkTabletDeviceWithUserAgent(ctx);
        }

        return checkTabletDeviceWithScreenSize(ctx) && checkTabletDeviceWithProperties();
    }

    private static boolean checkTabletDeviceWithScreenSize(Context ctx) {
        // Verify that the device is a tablet       
        boolean device_large = false;
        int screenLayout = ctx.getResources().getConfiguration().screenLayout;

        // Keeps only the size bits; LARGE and XLARGE both pass because the size constants increase
        // with screen size.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            device_large = true;
        }

        if (device_large) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Only these density buckets count; any other density, such as xxhigh, means the
            // device is not a tablet.
            if (metrics.densityDpi == metrics.DENSITY_DEFAULT
                || metrics.densityDpi == metrics.DENSITY_HIGH
                || metrics.densityDpi == metrics.DENSITY_MEDIUM
                || metrics.densityDpi == metrics.DENSITY_TV
                || metrics.densityDpi == metrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }

    private static boolean checkTabletDeviceWithProperties() {
        try {
            // Takes up to 1024 bytes of the command's output in a single read. Any value
            // containing "tablet", in any case, passes, and any failure gives false.
            InputStream input = Runtime.getRuntime().exec("getprop ro.build.characteristics").getInputStream();

            byte[] buffer = new byte[1024];

            input.read(buffer);

            input.close();

            String prop = new String(buffer);
            
            return prop.toLowerCase().contains("tablet");
        } catch (Throwable t) {
            t.printStackTrace();

            return false;
        }
    }

    private static boolean checkTabletDeviceWithUserAgent(Context ctx){
        // A temporary WebView supplies the default user agent and is destroyed at once. It has to
        // be created on a thread where WebViews are allowed.
        WebView webview = new WebView(ctx);
        String userAgent = webview.getSettings().getUserAgentString();
        webview.destroy();

        // An agent string without "Mobile Safari" counts as a tablet.
        return !userAgent.contains("Mobile Safari");
    }

    /**
     * Returns the first non-loopback address in interface order, without preferring IPv4. An IPv4
     * address is returned as is; an IPv6 address is uppercased with its zone removed. When there
     * is no such address, or on any error, it falls back to the IPv4 loopback string.
     */
    public static String getIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text always contains ':', and IPv4 text never does.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (isIPv4) {
                            return sAddr;
                        }

                        int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                        return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "127.0.0.1";
    }
    
    public static boolean isLoginInMid(Intent intent) {
        String type = intent.getStringExtra("type");
                
        if (type != null && type.compareTo("LOGIN_IN_MID") == 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * A null email, an empty one or the fixed guest address all count as a guest.
     */
    public static boolean isGuest(String email) {
        if (email == null || email.isEmpty()
                || email.compareTo("guest@service.example") == 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Sets both the JVM default locale and the resources' configuration for the saved language. A
     * language outside the four cases leaves both unchanged.
     */
    public static void initLanguage(Context context) {
        UserPreferences userPref = UserPreferences.getInstance();
        Locale locale;
        Configuration config;

        switch (userPref.getLanguage()) {
        case Defines.LANGUAGE_KO:
            locale = new Locale("kr");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            break;
        case Defines.LANGUAGE_ENG:
            locale = new Locale("en");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            break;
        case Defines.LANGUAGE_CN:
            locale = new Locale("za");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            break;
        case Defines.LANGUAGE_TW:
            locale = new Locale("zh");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            break;
        }
    }

    /**
     * The five listed IDs, compared ignoring case, give 2, as does a null or empty ID; every other
     * ID gives 4.
     */
    public static int GetHomeCount(String catId) {
        if (catId == null || catId.isEmpty() || catId.compareToIgnoreCase("CW") == 0
                || catId.compareToIgnoreCase("455") == 0
                || catId.compareToIgnoreCase("75") == 0
                || catId.compareToIgnoreCase("1") == 0
                || catId.compareToIgnoreCase("109") == 0) {
            return 2;
        }
        return 4;
    }

    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 16 dip at a display density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Defers until the first global layout, when the group is attached and has layout params. It
     * then sets the fixed height once and unregisters itself.
     */
    public static void changeHeight(final ViewGroup viewGroup, final int height) {
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        
                        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                        params.height = height;
                        viewGroup.setLayoutParams(params);
                    }
                });
    }
    
}
