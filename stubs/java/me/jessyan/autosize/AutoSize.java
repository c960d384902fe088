// Stand-in for the AndroidAutoSize library's AutoSize (screen adaptation); not served here. Plain:
// no density change is made.
package me.jessyan.autosize;

import android.content.Context;

public class AutoSize {

    /**
     * This is an empty body, whereas AndroidAutoSize starts its screen adaptation in the calling
     * process here; this stub changes no density.
     */
    public static void initCompatMultiProcess(Context context) {
    }
}
