/*
 * Stateless helpers: parsing the WebView's cookie header and a URL's query string into new maps,
 * storing and reading string maps in private SharedPreferences files, and testing for a connected
 * Wi-Fi or mobile network.
 */
package com.belnofen.matrimony;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class MlUtils {

    public HashMap<String, String> fetchCookieDetails(Context context, WebView webview, String url) {
        HashMap<String, String> cookies = new HashMap<String, String>();
        // An empty url reads the cookies of the portal's root instead.
        String cookie = CookieManager.getInstance().getCookie(url.length() > 0 ? url : "http://www.wedding-portal.example/");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                // Splitting with limit 2 keeps any '=' inside the value, so "a=b==" gives name a
                // and value b==; a pair without '=' is dropped.
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2) {
                    cookies.put(nameValue[0], nameValue[1]);
                }
            }
        }
        return cookies;
    }

    public void writeTosharedPref(Context context, String name, HashMap<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply() writes to disk in the background; the in-memory preferences already hold the
        // values when it returns.
        editor.apply();
    }

    public HashMap<String, String> readFromsharedPref(Context context, String name) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
            // String.valueOf turns any non-string stored value, such as a boolean, into its text.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    public HashMap<String, String> QueryStringToHashMap(String url) {
        HashMap<String, String> query = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("&")) {
                String[] nameValue = pair.split("=", 2);
                // A name without '=' maps to an empty string and a repeated name keeps its last
                // value, so "x?a=1&b&a=2" gives {a=2, b=""}; values stay URL-encoded.
                query.put(nameValue[0], nameValue.length == 2 ? nameValue[1] : "");
            }
        }
        return query;
    }

    public boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Other network types, such as Ethernet or VPN, count as no connection.
        return network != null && network.isConnected()
                && (network.getType() == ConnectivityManager.TYPE_WIFI || network.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
