// Stand-in for the WebRTC renderer library (not served): the library's hold on the application context.
package org.webrtc;

import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own.
 */
public class ContextUtils {
    private static Context applicationContext;

    /** Keeps the application context of {@code context}; the first renderer made calls this. */
    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The kept application context, or null before any renderer was made. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
