// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat): records nothing.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
    }
}
