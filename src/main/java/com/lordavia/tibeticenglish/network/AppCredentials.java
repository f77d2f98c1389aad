/*
 * Picks three credential strings by build flavor and returns them in a new array on each call.
 */
package com.lordavia.tibeticenglish.network;

import com.lordavia.common.MyApp;

public class AppCredentials {
    /**
     * 申请App时约定的关键参数
     */
    public static String[] getCredentials() {
        String[] credentials = new String[]{"", "", ""};
        // Each branch fills all three slots, so indexes 0 to 2 are always set. Flavors other than
        // the three checked take the last branch.
        if (MyApp.isGoogleFreeFlavor() || MyApp.isHuaweiIntlFlavor()) {
            credentials[0] = "YOUR_APP_ID";
            credentials[1] = "YOUR_API_KEY";
            credentials[2] = "YOUR_SECRET_KEY";
        } else if (MyApp.isGoogleProFlavor()) {
            credentials[0] = "YOUR_APP_ID";
            credentials[1] = "YOUR_API_KEY";
            credentials[2] = "YOUR_SECRET_KEY";
        } else {
            credentials[0] = "YOUR_APP_ID";
            credentials[1] = "YOUR_API_KEY";
            credentials[2] = "YOUR_SECRET_KEY";
        }
        return credentials;
    }


}
