/*
 * Supplies the SDK version as a fixed string constant.
 */
package com.mm313.purchasesdk.weak;

public class SdkVersion {
    private final static String TAG = SdkVersion.class.getSimpleName();

    public static String getVersion() {
        return "3.1.3";
    }
}
