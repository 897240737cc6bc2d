/*
 * Creates module objects by reflection from a fully qualified class name and caches them in a
 * static map keyed by that name; getChannelInstance casts the result to a class given by the
 * caller. getModule(String) calls the first declared constructor with no arguments and caches any
 * non-null result, while getModule(String, String, boolean) calls a single-String constructor with
 * the channel and caches only when bSave is true. Both overloads check the cache first, so once a
 * name is stored, later calls return that object whatever channel or overload is used.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/// <summary>
/// 模块统一维护
/// </summary>
public class MSDKModules
{
    /**
     * Static and keyed by class name, so all callers share the same cached objects.
     */
    private static HashMap<String, Object> mModules= new HashMap<String, Object>();

    //#region 实例化

    static final class Holder
    {
        /**
         * Created when Holder is first loaded on getInstance, with class initialisation giving one
         * instance without locking.
         */
        static final MSDKModules instance = new MSDKModules();

        private Holder(){  }
    }

    public static MSDKModules getInstance(){
        return Holder.instance;
    }

    private MSDKModules(){  }
    //#endregion

    //#region 公开方法

    /**
     * 获取渠道层耦合模块的实例
     *
     * @param cls    模块类
     * @param method 模块的类名
     * @param param  传递到渠道的参数
     * @param create    是否缓存实例
     * @param <T>    约定模块基类并返回
     * @return 模块实例
     */
    public <T> T getChannelInstance(Class<?> cls,String method, String param, boolean create){
        // create is passed on as bSave. A wrong type throws ClassCastException, which is logged
        // and turns into null; a null module passes the cast and also comes back as null.
        T instance = null;
        try{
            instance = (T) cls.cast(getModule(method, param, create));
        }
        catch (ClassCastException e){
            MSDKLog.e("","Get '"+ cls.getName() +"' instance failed : " + e.getMessage());
        }
        return instance;
    }

    /**
     * 获取渠道层耦合模块的实例
     *
     * @param cls    模块类
     * @param method 模块的类名
     * @param <T>    约定模块基类并返回
     * @return 模块实例
     */
    public <T> T getChannelInstance(Class<?> cls,String method){
        T instance = null;
        try{
            instance = (T) cls.cast(getModule(method));
        }
        catch (ClassCastException e){
            MSDKLog.e("","Get '"+ cls.getName() +"' instance failed : " + e.getMessage());
        }
        return instance;
    }

    /**
     * 根据类名获取
     * @param method 模块的类名
     * @return 接口模块实例
     */
    public Object getModule(String method){
        MSDKLog.d("","try to get module : "+ method);
        Object channel = mModules.get(method);
        if(channel == null){
            Constructor<?>[] cs = null;
            try{
                Class<?> twoClass = Class.forName(method);
                cs = twoClass.getDeclaredConstructors();//获取所有的构造
                // Reflection gives no defined order for constructors, so for a class with several
                // constructors cs[0] may need arguments and newInstance() fails, which is caught
                // and logged.
                Constructor<?> superCons = cs[0];//取第一个构造
                if(superCons != null){
                    // Allows private constructors; the finally block turns access back off.
                    superCons.setAccessible(true);
                    channel = cs[0].newInstance();//实例化构造
                }
            }
            catch (Exception e){
                MSDKLog.w("","can't get instance of '"+ method +"' : "+e.getMessage());

                if(e instanceof InvocationTargetException)
                {
                    if(((InvocationTargetException)e).getTargetException() != null)
                        MSDKLog.e("","target exception : "+((InvocationTargetException) e).getTargetException().getMessage());
                }

            }
            finally {
                if(cs != null && cs[0] != null) cs[0].setAccessible(false);
                // Only successful results are cached, so a failed name is tried again on the next
                // call.
                if(channel != null) mModules.put(method, channel);
            }
        }
        return channel;
    }

    /**
     * 根据类名配合渠道标识获取实例
     * @param method 模块的类名
     * @param channel 渠道标识
     * @param bSave    自动存储实例
     * @return 接口模块实例
     */
    public Object getModule(String method,String channel,boolean bSave){
        MSDKLog.d("","try to get module : "+ method);
        Object instance = mModules.get(method);
        if(instance == null){
            Constructor<?> cs = null;
            try{
                Class<?> clazz = Class.forName(method);
                // getDeclaredConstructor throws NoSuchMethodException rather than returning null
                // when no single-String constructor exists; the catch below logs it and null is
                // returned.
                cs = clazz.getDeclaredConstructor(String.class);//获取单个参数的构造
                if(cs != null){
                    cs.setAccessible(true);
                    instance = cs.newInstance(channel);//实例化构造
                }
            }
            catch (Exception e){
                MSDKLog.e("","can't get instance of '"+ method +"' : "+e.getMessage());

                if(e instanceof InvocationTargetException)
                {
                    if(((InvocationTargetException)e).getTargetException() != null)
                        MSDKLog.e("","target exception : "+((InvocationTargetException) e).getTargetException().getMessage());
                }
            }
            finally {
                if(cs != null) cs.setAccessible(false);

                // With bSave false the object is returned but not stored, so each such call builds
                // a new one.
                if(instance != null && bSave){
                    mModules.put(method,instance);
                }
            }
        }

        return instance;
    }

}
