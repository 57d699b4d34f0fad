/*
 * Holds process-wide static fields that screens read and overwrite directly, with no locking: the
 * server address, login state, About details, the main screen's starting section and native-ad
 * settings.
 */
package com.utils;

import app.models.AboutItem;
import app.models.UserProfile;

/**
 * Settings and state that the screens share.
 */
public class AppConfig {
    // The server the app talks to; the system property "quotes.server" points it elsewhere
    public static final String SERVER_URL = System.getProperty("quotes.server", "https://server.example/");
    public static String imageBaseUrl = SERVER_URL + "images/";

    // The logged-in user; an empty profile while logged out
    public static boolean isLoggedIn = false;
    public static UserProfile currentUser = new UserProfile("", "", "", "", "", "", "");

    /**
     * All ten fields stay empty until SessionManager.isAboutLoaded restores them or a new item
     * replaces this one.
     */
    public static AboutItem aboutItem = new AboutItem("", "", "", "", "", "", "", "", "", "");

    // "0" opens the main screen on its first section
    public static String selectedTab = "0";
    public static boolean fromMainScreen = false;

    // Native ads between the list items: every nativeAdInterval-th slot, from "admob" or "facebook"
    public static boolean showNativeAds = false;
    public static int nativeAdInterval = 6;
    public static String nativeAdNetwork = "admob";
    public static String nativeAdId = "";
}
