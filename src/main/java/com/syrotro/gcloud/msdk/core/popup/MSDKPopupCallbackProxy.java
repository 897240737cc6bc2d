/*
 * Turns calls on the popup module's callback interface into a plain onComplete(int, String):
 * subclasses serve as the InvocationHandler of a dynamic proxy, and invoke reads the public id
 * field of the Action passed as the first argument. The Action class and its field are looked up
 * once in the static initializer, and if either lookup fails idField stays null.
 */
package com.syrotro.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Popup回调函数的相关定义
 */
public abstract class MSDKPopupCallbackProxy implements InvocationHandler {
    private static Field idField;
    private static Class actionClazz;

    public static int ACTION_SKIP = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;
    public static int ACTION_ERROR = -1;

    static {
        try {
            actionClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException {
        // Only onComplete with at least two arguments is forwarded; any other method name, or too
        // few arguments, returns null without a callback. For example onComplete(an action whose
        // id is 1, "x") becomes onComplete(1, "x"), matching ACTION_COMMIT.
        switch (method.getName()) {
            case METHOD_COMPLETE:
                if (args != null && args.length >= 2) {
                    Object action = args[0];
                    int actionId = (Integer) idField.get(action);
                    onComplete(actionId, (String) args[1]);
                }
                break;
        }
        return null;
    }

    private static final String METHOD_COMPLETE = "onComplete";

    public abstract void onComplete(int action, String data);

}
