package com.lordalio.slowmotionvideo;

/**
 * The promoted app that MainScreen advertises: SplashScreenActivity sets its package, name and
 * icon URL, MainScreen reads them.
 */
public class mApp {

    /**
     * All three are null until set. Being static, they are shared by every screen and last only as
     * long as the process.
     */
    private static String adPackageName;
    private static String adAppName;
    private static String adIconUrl;

    public static void setAdPackageName(String packageName) {
        adPackageName = packageName;
    }

    public static String getAdPackageName() {
        return adPackageName;
    }

    public static void setAdAppName(String appName) {
        adAppName = appName;
    }

    public static String getAdAppName() {
        return adAppName;
    }

    public static void setAdIconUrl(String iconUrl) {
        adIconUrl = iconUrl;
    }

    public static String getAdIconUrl() {
        return adIconUrl;
    }
}
