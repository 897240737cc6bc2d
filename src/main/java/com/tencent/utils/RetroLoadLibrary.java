package com.tencent.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a directory ahead of a class loader's native library directories, so System.loadLibrary
 * finds libraries there first. Same steps as com.melvatia.sdk.LoadLibraryUtil.
 */
public class RetroLoadLibrary {
    private static final String TAG = "RetroLoadLibrary";

    /**
     * Tries the newest layout of the loader's pathList first and falls back to older ones; only a
     * failure of the last one is thrown (a loader without pathList throws).
     */
    public static synchronized void installNativeLibraryPath(ClassLoader classLoader, File folder) throws Throwable {
        if (classLoader == null || folder == null || !folder.exists()) {
            throw new IllegalArgumentException("classLoader or folder is illegal " + folder);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        Log.i(TAG, "sdk int:" + sdkInt);
        if ((sdkInt == 25 && Build.VERSION.PREVIEW_SDK_INT != 0) || sdkInt > 25) {
            try {
                V25.install(classLoader, folder);
            } catch (Throwable v25Error) {
                try {
                    V23.install(classLoader, folder);
                } catch (Throwable v23Error) {
                    V14.install(classLoader, folder);
                }
            }
        } else if (sdkInt >= 23) {
            try {
                V23.install(classLoader, folder);
            } catch (Throwable v23Error) {
                V14.install(classLoader, folder);
            }
        } else {
            V14.install(classLoader, folder);
        }
    }

    private static final class V14 {
        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            Field field = findField(pathList, "nativeLibraryDirectories");
            Object[] current = (Object[]) field.get(pathList);
            Object[] merged = (Object[]) Array.newInstance(current.getClass().getComponentType(), current.length + 1);
            merged[0] = folder;
            System.arraycopy(current, 0, merged, 1, current.length);
            field.set(pathList, merged);
        }
    }

    private static final class V23 {
        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            List<File> libDirs = prependLibDir(pathList, folder);
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(systemLibDirs(pathList));
            Method makePathElements = findMethod(pathList, "makePathElements", List.class, File.class, List.class);
            Object[] elements = (Object[]) makePathElements.invoke(pathList, allDirs, null, new ArrayList<IOException>());
            findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
        }
    }

    private static final class V25 {
        private static void install(ClassLoader classLoader, File folder) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            List<File> libDirs = prependLibDir(pathList, folder);
            List<File> allDirs = new ArrayList<>(libDirs);
            allDirs.addAll(systemLibDirs(pathList));
            Method makePathElements = findMethod(pathList, "makePathElements", List.class);
            Object[] elements = (Object[]) makePathElements.invoke(pathList, allDirs);
            findField(pathList, "nativeLibraryPathElements").set(pathList, elements);
        }
    }

    /**
     * Moves folder to the front of pathList.nativeLibraryDirectories (the list held by the field).
     */
    @SuppressWarnings("unchecked")
    private static List<File> prependLibDir(Object pathList, File folder) throws Throwable {
        Field field = findField(pathList, "nativeLibraryDirectories");
        List<File> libDirs = (List<File>) field.get(pathList);
        if (libDirs == null) {
            libDirs = new ArrayList<>(2);
            field.set(pathList, libDirs);
        }
        libDirs.remove(folder);
        libDirs.add(0, folder);
        return libDirs;
    }

    @SuppressWarnings("unchecked")
    private static List<File> systemLibDirs(Object pathList) throws Throwable {
        List<File> systemLibDirs = (List<File>) findField(pathList, "systemNativeLibraryDirectories").get(pathList);
        return systemLibDirs == null ? new ArrayList<>() : systemLibDirs;
    }

    private static Field findField(Object object, String name) throws NoSuchFieldException {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + object.getClass());
    }

    private static Method findMethod(Object object, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " not found in " + object.getClass());
    }
}
