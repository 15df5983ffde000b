package com.belnofen.matrimony;

public class MlConstants {

    public static final String app_id = "com.onematrimony.mala";

    // Marks the app's traffic on the portal.
    public static final String _QUERY_STRING = "utm_source=android_app";

    public static final String _LANDING_URL = "http://www.wedding-portal.example/?" + _QUERY_STRING;

    public static final boolean _ENABLE_DEEP_LINKING = true;

    // The portal's device-registration endpoint; a run or test points it at this machine.
    public static String _REGISTER_URL = "http://www.wedding-portal.example/register_device";

    // The broadcast that asks the running MlWebView to wake the screen for a message.
    public static final String DISPLAY_MESSAGE_ACTION = "com.onematrimony.mala.DISPLAY_MESSAGE";
}
