// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): records nothing.
package com.tencent.stat;

import android.app.Application;

public class StatService {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
