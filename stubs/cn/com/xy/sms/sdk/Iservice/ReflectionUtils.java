// Stand-in for the host SMS app's ReflectionUtils, which cannot be had: only what seekpublish calls.
package cn.com.xy.sms.sdk.Iservice;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Loads className and invokes its static method methodName with args. name is the caller's
     * label for the service and is not used here.
     */
    public static Object invoke(String name, String className, String methodName, Class[] types, Object[] args)
            throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }
}
