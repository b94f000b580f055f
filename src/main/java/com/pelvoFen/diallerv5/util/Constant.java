package com.pelvoFen.diallerv5.util;

import com.pelvoFen.diallerv5.model.InternationalListDao;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.SplashActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;

public class Constant {

    /** The SIP server and port that a provisioning answer names; nothing sets it yet. */
    public interface Configuration {
        String getSipserver();

        String getSipport();
    }

    public static int configuration_count;
    public static Configuration configuration;
    public static InternationalListDao objInternationalDao;
    public static boolean flagMovingContactScreenFromBTScreen;
    public static boolean flagForProductList;
    public static String selectedContact;
    public static String in_call_timer;

    /** Lower-case hex MD5 of the text, as the dialer API's hashes expect. */
    public static String MD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    /**
     * Puts the dialer API base saved under SplashActivity.BALURL in place of the
     * "http://address/customer/dialerapi/" part of the URL; without one the URL stays as it is.
     */
    public static String apiUrl(String url) {
        String base = MyApplication.getPref().getString(SplashActivity.BALURL, "");
        if (base.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^http://[^/]+/customer/dialerapi/", Matcher.quoteReplacement(base));
    }
}
