// Stand-in for the Mato network acceleration SDK's Proxy, which is not served here: start() leaves
// the app's connections as they are.
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {

    public static void start(Context context) {
    }
}
