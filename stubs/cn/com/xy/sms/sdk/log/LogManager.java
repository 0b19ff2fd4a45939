// Stand-in for the host SMS app's LogManager, which cannot be had: only what seekpublish calls.
package cn.com.xy.sms.sdk.log;

public class LogManager {

    public static void e(String tag, String msg, Throwable e) {
        System.err.println(tag + ": " + msg);
        if (e != null) {
            e.printStackTrace();
        }
    }
}
