/*
 * Runs a list of reflective calls, either on the current activity's UI thread or on a new
 * background thread. Each MSDKFunction names a target, a method name and arguments: the target is
 * a class for static calls, or an object given directly or referred to by a handle nickname.
 * invoke resolves these, calls the method and, when a return nickname is set, stores the result
 * under that name. One map is created per run and shared by every function in the list, so a later
 * call can use an earlier result as its target or argument, and calls run in list order.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class FuncUtils {
    enum FunctionType{
        _static,
        _object
    }enum ObjectType{
        object,
        handle
    }static abstract class MSDKBaseObject{
        /**
         * invoke reads this tag to choose between treating the value as a literal MSDKRealObject
         * or as an MSDKHandleObject to look up by nickname, and the cast it then makes depends on
         * the tag matching the subclass.
         */
        private ObjectType objectType;
        public MSDKBaseObject(ObjectType objectType){
            this.objectType = objectType;
        }
    }

    public static class MSDKHandleObject extends MSDKBaseObject{
        /**
         * The key into the per-run map. It has to equal the returnObjNickName of an earlier
         * function in the same list, or invoke returns without calling anything.
         */
        public String nickName;
        public MSDKHandleObject(String nickName){
            super(ObjectType.handle);
            this.nickName = nickName;
        }
    }

    public static class MSDKRealObject extends MSDKBaseObject{
        /**
         * className chooses the parameter type used for method lookup, not the runtime class of
         * object. So "int" paired with an Integer value matches a method that takes an int.
         */
        public String className;
        public Object object;

        public MSDKRealObject(String className, Object object){
            super(ObjectType.object);
            this.className = className;
            this.object = object;
        }
    }

    /**
     * Primitive names map to their primitive Class objects because Class.forName cannot load them.
     * Any other name must be fully qualified, such as "java.lang.String", or
     * ClassNotFoundException is thrown.
     */
    private static Class getClassByName(String className) throws ClassNotFoundException{
        switch (className){
            case "double":
                return double.class;
            case "float":
                return float.class;
            case "long":
                return long.class;
            case "int":
                return int.class;
            case "boolean":
                return boolean.class;
            case "short":
                return short.class;
            case "char":
                return char.class;
            case "byte":
                return byte.class;
        }
        return Class.forName(className);
    }

    public static class MSDKStaticFunction extends MSDKFunction{
        public MSDKStaticFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            super(className,methodName,argArray,returnObjNickName);
        }
    }

    public static class MSDKObjectFunction extends MSDKFunction{
        public MSDKObjectFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            super(msdkObject,methodName,argArray,returnObjNickName);
        }
    }

    public abstract static class MSDKFunction{
        /**
         * For static functions this is set once in the constructor. For object functions invoke
         * reassigns it from the target's runtime class on every call.
         */
        private Class clazz;
        private String methodName;
        private MSDKBaseObject msdkObject;
        private FunctionType functionType;
        private ArrayList<MSDKBaseObject> argArray;
        private String returnObjNickName;

        /**
         * An empty or unknown className leaves clazz null, and invoke then returns without doing
         * anything.
         */
        public MSDKFunction(String className, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            if(!TextUtils.isEmpty(className)) {
                try {
                    clazz = getClassByName(className);
                } catch (ClassNotFoundException exp) {
                    MSDKLog.e("", "MSDKFunction with error: " + exp.getMessage());
                }
            }
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._static;
            this.returnObjNickName = returnObjNickName;
        }

        public MSDKFunction(MSDKBaseObject msdkObject, String methodName, ArrayList<MSDKBaseObject> argArray, String returnObjNickName){
            this.msdkObject = msdkObject;
            this.methodName = methodName;
            this.argArray = argArray;
            this.functionType = FunctionType._object;
            this.returnObjNickName = returnObjNickName;
        }

        /**
         * Returns quietly when the static class is unresolved, when the target is null or an
         * unknown handle, or when an argument handle is missing. getMethod finds only public
         * methods, inherited ones included, and they must match the argument classes exactly.
         */
        public void invoke(HashMap<String, MSDKRealObject> pixHandleObjectMap){
            Class[] argClasses = null;
            Object[] args = null;
            try {
                Method method = null;

                Object obj = null;
                if(this.functionType == FunctionType._static){
                    if(null == clazz){
                        return;
                    }
                }else{
                    if(null == msdkObject){
                        return;
                    }
                    if(msdkObject.objectType == ObjectType.handle){
                        MSDKRealObject handleTarget = pixHandleObjectMap.get(((MSDKHandleObject)msdkObject).nickName);
                        obj = handleTarget == null ? null : handleTarget.object;
                    }else{
                        obj = ((MSDKRealObject)msdkObject).object;
                    }
                    if(null == obj){
                        return;
                    }
                    clazz = obj.getClass();
                }
                // An empty argArray looks up and calls a no-argument method.
                argClasses = new Class[argArray.size()];
                args = new Object[argArray.size()];
                MSDKRealObject nsFuncObj;
                int index = 0;
                for(MSDKBaseObject msdkBaseObject:argArray){
                    if(msdkBaseObject.objectType==ObjectType.handle){
                        nsFuncObj = pixHandleObjectMap.get(((MSDKHandleObject)msdkBaseObject).nickName);
                        if(null == nsFuncObj){
                            return;
                        }
                        // A handle argument reuses the className recorded when it was stored,
                        // which is the declared return type's name. A stored result of a method
                        // returning int has className "int", so it resolves back to int.class.
                        argClasses[index] = getClassByName(nsFuncObj.className);
                        args[index] = nsFuncObj.object;
                    }else{
                        argClasses[index] = getClassByName(((MSDKRealObject)msdkBaseObject).className);
                        args[index] = ((MSDKRealObject)msdkBaseObject).object;
                    }
                    index++;
                }
                method = clazz.getMethod(methodName, argClasses);
                // For static calls obj is still null, which Method.invoke accepts for static
                // methods. An exception thrown by the called method arrives wrapped in
                // InvocationTargetException and is only logged.
                Object result = method.invoke(obj,args);
                if(!TextUtils.isEmpty(returnObjNickName)){
                    // The result is stored even when it is null, and it is recorded under the
                    // declared return type rather than the result's runtime class.
                    MSDKRealObject msdkRealObject = new MSDKRealObject(method.getReturnType().getName(), result);
                    pixHandleObjectMap.put(returnObjNickName, msdkRealObject);
                }
            } catch (ClassNotFoundException exp) {
                MSDKLog.e("", "invoke with error: " + exp.getMessage());
            } catch (NoSuchMethodException exp) {
                MSDKLog.e("", "invoke with error: " + exp.getMessage());
            } catch (IllegalAccessException exp) {
                MSDKLog.e("", "invoke with error: " + exp.getMessage());
            } catch (InvocationTargetException exp) {
                MSDKLog.e("", "invoke with error: " + exp.getMessage());
            }
        }
    }

    /**
     * getActivityCur must return a live activity. The whole list runs inside one posted Runnable,
     * so every call shares one map and they finish in order.
     */
    public static void runOnUiThread(ArrayList<MSDKFunction> msdkFunctions){
        MSDKPlatform.getActivityCur().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                HashMap<String, MSDKRealObject> pixHandleObjectMap = new HashMap<>();
                for (MSDKFunction pixHandleFunction:msdkFunctions){
                    pixHandleFunction.invoke(pixHandleObjectMap);
                }
            }
        });
    }

    /**
     * Each call starts its own thread with its own map, so handles from one run are not visible to
     * another. The list is read on that thread after this method returns.
     */
    public static void runOnNewThread(ArrayList<MSDKFunction> msdkFunctions){
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, MSDKRealObject> pixHandleObjectMap = new HashMap<>();
                for (MSDKFunction pixHandleFunction:msdkFunctions){
                    pixHandleFunction.invoke(pixHandleObjectMap);
                }
            }
        });
        newThread.start();
    }
}
