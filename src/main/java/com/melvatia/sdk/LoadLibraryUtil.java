/*
 * Makes a given directory the first place a class loader searches for native libraries, by
 * reaching through reflection into the loader's pathList and rewriting its native directory
 * fields. loadLibraryFrom is the entry point; loadFromDir picks one of three strategies by
 * platform level and falls back to older ones when a newer layout fails. The static libDir
 * remembers the last folder added and is read by the list-based strategies when they drop an
 * earlier entry. All changes run while holding the class lock, so two callers never rewrite a
 * loader at the same time.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.DeviceInfo;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadLibraryUtil {

    /**
     * Last folder passed to loadFromDir that got through the strategy calls without an exception;
     * null until then.
     */
    private static File libDir;

    public static boolean loadLibraryFrom(ClassLoader loader, String path) throws IllegalAccessException, NoSuchFieldException {
        boolean loadFromDir;
        synchronized (LoadLibraryUtil.class) {
            loadFromDir = loadFromDir(loader, new File(path));
        }
        return loadFromDir;
    }

    private static boolean loadFromDir(final ClassLoader classLoader, final File folder) throws IllegalAccessException,
            NoSuchFieldException {
        synchronized (LoadLibraryUtil.class) {
            if (classLoader == null || folder == null || !folder.exists()) {
                Logger.error("LoadLibraryUtil:::classLoader or folder is illegal " + folder);
                return false;
            }
            int sdkInt = DeviceInfo.VersionInfo.sdkInt;
            Logger.info("LoadLibraryUtil:::sdk int:" + sdkInt);
            // Level 25 counts as the newer layout only on a preview build. Example: sdkInt 24 goes
            // to the LibPathV23 branch, 28 tries LibPathV25 first; below 14 no strategy runs, yet
            // libDir is set and true is returned.
            if ((sdkInt == 25 && DeviceInfo.getPreviewSdkInt() != 0) || sdkInt > 25) {
                try {
                    LibPathV25.expandNativeLibDirs(classLoader, folder);
                } catch (Throwable v25Error) {
                    try {
                        LibPathV23.expandNativeLibDirs(classLoader, folder);
                    } catch (Throwable v23Error) {
                        // A failure here is not caught, so its IllegalAccessException or
                        // NoSuchFieldException leaves the method before libDir is updated.
                        LibPathV14.expandNativeLibDirs(classLoader, folder);
                    }
                }
            } else if (sdkInt >= 23) {
                try {
                    LibPathV23.expandNativeLibDirs(classLoader, folder);
                } catch (Throwable v23Error) {
                    LibPathV14.expandNativeLibDirs(classLoader, folder);
                }
            } else if (sdkInt >= 14) {
                LibPathV14.expandNativeLibDirs(classLoader, folder);
            }
            libDir = folder;
        }
        return true;
    }

    static final class LibPathV14 {
        private static void expandNativeLibDirs(ClassLoader classLoader, File folder) throws IllegalAccessException, NoSuchFieldException {
            Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
            Logger.info("LoadLibraryUtil:::v14 start expand pathList");
            // On this layout nativeLibraryDirectories is an array, so the folder is put in front
            // of its entries instead of rebuilding path elements.
            ReflectionUtils.prependToArrayField(pathList, "nativeLibraryDirectories", new File[]{folder});
        }
    }

    static final class LibPathV23 {
        private static void expandNativeLibDirs(ClassLoader classLoader, File folder) throws IllegalAccessException,
                NoSuchFieldException, InvocationTargetException {
            Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
            List libDirs = (List) ReflectionUtils.findField(pathList, "nativeLibraryDirectories").get(pathList);
            if (libDirs == null) {
                libDirs = new ArrayList(2);
            }
            Iterator iterator = libDirs.iterator();
            while (iterator.hasNext()) {
                // The break stops after the first hit, so at most one existing entry is removed
                // before the folder is inserted at index 0, which places it ahead of every other
                // directory in the search order.
                if (folder.equals((File) iterator.next()) || folder.equals(libDir)) {
                    iterator.remove();
                    Logger.info("LoadLibraryUtil:::v23 libDirIt.remove() " + folder.getAbsolutePath());
                    break;
                }
            }
            libDirs.add(0, folder);
            List systemLibDirs = (List) ReflectionUtils.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
            if (systemLibDirs == null) {
                systemLibDirs = new ArrayList(2);
            }
            Logger.info("LoadLibraryUtil:::v23 systemLibDirs, size=" + systemLibDirs.size());
            Method makePathElements = ReflectionUtils.findMethod(pathList, "makePathElements", List.class, File.class, List.class);
            // args holds the same libDirs list, so the system directories appended on the next
            // line are still part of what makePathElements receives; the order is folder, app
            // directories, system directories.
            Object[] args = {libDirs, null, new ArrayList()};
            libDirs.addAll(systemLibDirs);
            Object[] elements = (Object[]) makePathElements.invoke(pathList, args);
            Field elementsField = ReflectionUtils.findField(pathList, "nativeLibraryPathElements");
            elementsField.setAccessible(true);
            // Lookups go through nativeLibraryPathElements, so the rebuilt array has to be stored
            // there for the new order to take effect.
            elementsField.set(pathList, elements);
        }
    }

    static final class LibPathV25 {
        private static void expandNativeLibDirs(ClassLoader classLoader, File folder) throws IllegalAccessException,
                NoSuchFieldException, InvocationTargetException {
            Object pathList = ReflectionUtils.findField(classLoader, "pathList").get(classLoader);
            List libDirs = (List) ReflectionUtils.findField(pathList, "nativeLibraryDirectories").get(pathList);
            if (libDirs == null) {
                libDirs = new ArrayList(2);
            }
            Iterator iterator = libDirs.iterator();
            while (iterator.hasNext()) {
                if (folder.equals((File) iterator.next()) || folder.equals(libDir)) {
                    iterator.remove();
                    Logger.info("LoadLibraryUtil:::v25 libDirIt.remove()" + folder.getAbsolutePath());
                    break;
                }
            }
            libDirs.add(0, folder);
            List systemLibDirs = (List) ReflectionUtils.findField(pathList, "systemNativeLibraryDirectories").get(pathList);
            if (systemLibDirs == null) {
                systemLibDirs = new ArrayList(2);
            }
            Logger.info("LoadLibraryUtil:::v25 systemLibDirs, size=" + systemLibDirs.size());
            // Here makePathElements takes only the list, so libDirs is passed as the single
            // argument; the rest mirrors LibPathV23.
            Method makePathElements = ReflectionUtils.findMethod(pathList, "makePathElements", List.class);
            libDirs.addAll(systemLibDirs);
            Object[] elements = (Object[]) makePathElements.invoke(pathList, libDirs);
            Field elementsField = ReflectionUtils.findField(pathList, "nativeLibraryPathElements");
            elementsField.setAccessible(true);
            elementsField.set(pathList, elements);
        }
    }
}
