/*
 * Shared compile-time constants: request codes, API connection values, a splash delay in
 * milliseconds, tag identifiers, a public key string and network timeouts. Interface fields are
 * implicitly public static final, so any class can read them as Const.NAME or implement the
 * interface to use them unqualified.
 */
package com.jalbeza.app.flowers_lock_screen;

public interface Const {
    int REQUEST_CODE_OVERLAY = 5463;
    int REQUEST_INVITE = 321993;

    /**
     * Api
     */
    String URL = "https://api.vendor.example/";
    String USERNAME = "Y29zbWlj";
    String PASSWORD = "ZnUjgTvaIBSxKkIdftQ3QGURDz==";

    String IMAGES_PATH = "sources";

    /**
     * Splash image
     */
    int SPLASH_TIMEOUT = 2000;

    String TAG = "landscape-zipper";
    String TAG_CONTAINER_ID = "GTM-XXXXXX";
    int RC_REQUEST = 10221;

    String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxE4aEBNV53ZAF/H1st/v/1XduJgaRbkDeLduVO0hnSGBOv8JBmvhG4e1xXp1HxK/TuNwLJsAoaouDVdODVGS6kBFWLoeyrSLWozwacjRvj5gr6FTmcSJ8sxyYBupgjhx/rC/tS6/J/VIyJRp03hpF1DxJ8G6RRrXAD0slS0FGd0kTj9GIY0vSJgw4PtAKqU20/7XmWftISvkjccoYFhWfd8qCxDnfX//nJIwuHP7Zc7ln0RhAFptcGkuFRt8fHEZhQmEnPqnZhJKIIKyh4C9arOrHDjxjJx7CwaXuy8k30ZEgDV7A3SGn32FgNxwaDCf9lv6X3pFrDJ6GQ1GlMFVlwIDAQAB";

    int REQUEST_CODE_ASK_PERMISSIONS_GET_ACCOUNTS = 1234;

    /**
     * Network timeouts in milliseconds
     */
    long READ_TIMEOUT = 1000 * 30;
    /**
     * Both timeouts are 30 seconds (1000 * 30 = 30000 ms), computed as an int and widened to long.
     */
    long CONNECTION_TIMEOUT = 1000 * 30;
}
