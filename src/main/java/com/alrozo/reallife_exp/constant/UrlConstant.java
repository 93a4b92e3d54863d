package com.alrozo.reallife_exp.constant;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.app.AppController;

/**
 * Server addresses. urlBase() ends with '/'. Every other URL except urlDownImage ends with '?', and
 * callers append the encrypted query string (Utils.opensslEncryptData(query, 1)) directly.
 */
public class UrlConstant {

    /**
     * The server root: the default SharedPreferences value "server_url" if one is set, otherwise
     * R.string.server_url. It always ends with '/'.
     */
    public static String urlBase() {
        Context context = AppController.getInstance();
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", null);
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.server_url);
        }
        // Callers append relative paths, so the root must end with '/'.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String urlGetAllPak() {
        return urlBase() + "index.php/LifePakService/getAllLifePak?";
    }

    public static String urlPakDownload() {
        return urlBase() + "index.php/LifePakService/downloadLifePak?";
    }

    // The image file name is appended as it is, without encryption.
    public static String urlDownImage() {
        return urlBase() + "index.php/LifePakService/images/";
    }

    public static String urlUserLogin() {
        return urlBase() + "index.php/UserService/login?";
    }

    public static String urlRegistration() {
        return urlBase() + "index.php/UserService/registration?";
    }

    public static String urlforgetPass() {
        return urlBase() + "index.php/UserService/forgotPassword?";
    }

    public static String urlChangePass() {
        return urlBase() + "index.php/UserService/changePassword?";
    }

    public static String urlChangeEmail() {
        return urlBase() + "index.php/UserService/changeEmail?";
    }

    public static String urlAbout() {
        return urlBase() + "pages/about?";
    }

    public static String urlHelp() {
        return urlBase() + "pages/help?";
    }

    public static String urlPrivacyPolicy() {
        return urlBase() + "pages/privacy?";
    }

    public static String urlTermAndServices() {
        return urlBase() + "pages/terms?";
    }
}
