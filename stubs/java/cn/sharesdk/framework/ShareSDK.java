package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK sharing service, which no registry serves: nothing to set up here,
 * OnekeyShare hands on to the platform's share chooser.
 */
public class ShareSDK {

    /**
     * Does nothing here; the real ShareSDK initialises its platforms.
     */
    public static void initSDK(Context context) {
    }
}
