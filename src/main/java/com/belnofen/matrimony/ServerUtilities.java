/*
 * Sends one form-encoded POST with the profile, device, email and push token to the registration
 * URL, read from MlConstants at call time, so changing that static field redirects later calls.
 */
package com.belnofen.matrimony;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities {

    // Registers the device's push token for the profile on the portal's server; true when it answers 200.
    public static boolean register(Context context, String profileId, String deviceId, String emailId, String token) {
        String[][] fields = {{"profile_id", profileId}, {"device_id", deviceId}, {"email_id", emailId}, {"token", token}};
        StringBuilder body = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            for (String[] field : fields) {
                // A null field goes out as an empty value; each value is URL-encoded in UTF-8, so
                // "a b" is sent as a+b.
                body.append(body.length() > 0 ? "&" : "").append(field[0]).append('=')
                        .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(MlConstants._REGISTER_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return conn.getResponseCode() == 200;
        } catch (IOException e) {
            // Any network or HTTP failure, a refused connection included, gives false rather than
            // throwing.
            return false;
        } finally {
            if (conn != null) {
                // The connection is released on every path, also after a failed POST.
                conn.disconnect();
            }
        }
    }
}
