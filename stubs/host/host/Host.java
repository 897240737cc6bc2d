// The host console: plays the Unity engine's scripts and the native side for one Robolectric session.
// It launches com.tencent.lolm.lgame through its real lifecycle, then reads one command a line from standard
// input until its end and prints one line a result (see DESIGN.md "Starting the program: the host console").
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private final Map<String, Object> kept = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private List<ServiceConnection> bound = new ArrayList<>();

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Host.class);
        r.getFailures().forEach(f -> System.out.println("error " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        runClockWithRealTime();
        // bindService of an app service creates it as Android would and hands its binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        MediaHost.install();
        registerDisks();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), "com.tencent.lolm.lgame");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        launch(launch);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                run(line);
            } catch (InvocationTargetException e) {
                System.out.println("error " + e.getCause());
            } catch (Throwable e) {
                System.out.println("error " + e);
            }
            try {
                settle();
            } catch (Throwable e) {
                // a screen that fails to start: the console goes on
                System.out.println("error " + e);
            }
        }
    }

    private void run(String line) throws Exception {
        List<String> t = tokens(line);
        String keep = null;
        if (t.size() > 2 && t.get(1).equals("=")) {
            keep = t.get(0);
            t = t.subList(2, t.size());
        } else if (t.size() > 1 && t.get(0).length() > 1 && t.get(0).endsWith("=")) {
            keep = t.get(0).substring(0, t.get(0).length() - 1);
            t = t.subList(1, t.size());
        }
        if (t.size() > 1 && t.get(0).length() > 1 && t.get(0).endsWith("=")) {
            keep = t.get(0).substring(0, t.get(0).length() - 1);
            t = t.subList(1, t.size());
        }
        List<String> a = t.subList(Math.min(t.size(), 3), t.size());
        switch (t.get(0)) {
            case "call": {
                Class<?> c = Class.forName(t.get(1));
                Object instance = kotlinObject(c);
                Object r = instance != null && !hasStatic(c, t.get(2)) ? invoke(c, instance, t.get(2), a) : invoke(c, null, t.get(2), a);
                print(keep, r);
                break;
            }
            case "on": {
                Object target = lookup(t.get(1));
                Object r = invoke(target.getClass(), target, t.get(2), a);
                print(keep, r);
                break;
            }
            case "new": {
                Class<?> c = Class.forName(t.get(2));
                Object o = construct(c, a);
                kept.put(t.get(1), o);
                System.out.println("= " + show(o));
                break;
            }
            case "wait":
                pass(Long.parseLong(t.get(1)));
                break;
            case "shot":
                shot(t.get(1));
                break;
            case "click":
                click(t.get(1));
                break;
            case "back":
                back();
                break;
            case "broadcast": {
                Intent i = new Intent(t.get(1));
                for (String kv : t.subList(2, t.size())) {
                    int eq = kv.indexOf('=');
                    i.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                }
                app().sendBroadcast(i);
                break;
            }
            default:
                System.out.println("error unknown command " + t.get(0));
        }
    }

    private void print(String keep, Object r) {
        if (keep != null) {
            kept.put(keep, r);
        }
        System.out.println("= " + show(r));
    }

    private static String show(Object o) {
        if (o != null && o.getClass().isArray()) {
            Object[] boxed = new Object[Array.getLength(o)];
            for (int i = 0; i < boxed.length; i++) {
                boxed[i] = Array.get(o, i);
            }
            return Arrays.deepToString(boxed);
        }
        return String.valueOf(o);
    }

    // ---- arguments and reflection ----

    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
                continue;
            }
            int end;
            if (line.charAt(i) == '"') {
                end = line.indexOf('"', i + 1);
                while (end > 0 && end + 1 < line.length() && !Character.isWhitespace(line.charAt(end + 1))) {
                    end = line.indexOf('"', end + 1);
                }
                if (end < 0) {
                    end = line.length() - 1;
                }
                out.add(line.substring(i, end + 1));
                i = end + 1;
            } else {
                end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                out.add(line.substring(i, end));
                i = end;
            }
        }
        return out;
    }

    private Object lookup(String name) {
        switch (name) {
            case "activity":
                if (top() == null) {
                    throw new IllegalStateException("no activity");
                }
                return top();
            case "app":
                return app();
            default:
                if (!kept.containsKey(name)) {
                    throw new IllegalArgumentException("no object " + name);
                }
                return kept.get(name);
        }
    }

    private Object invoke(Class<?> c, Object target, String name, List<String> args) throws Exception {
        List<Method> ms = new ArrayList<>();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    ms.add(m);
                }
            }
            for (Class<?> i : k.getInterfaces()) {
                for (Method m : i.getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.size() && target != null) {
                        ms.add(m);
                    }
                }
            }
        }
        // Where several overloads take the arguments, a typed one (int, boolean, ...) goes before one that takes text.
        ms.sort(java.util.Comparator.comparingInt(Host::textParams));
        for (Method m : ms) {
            Object[] v = convert(m, args);
            if (v != null) {
                m.setAccessible(true);
                return m.invoke(target, v);
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name + " with " + args.size() + " argument(s)");
    }

    // A Kotlin object's INSTANCE, or null.
    private static Object kotlinObject(Class<?> c) throws Exception {
        try {
            java.lang.reflect.Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            return Modifier.isStatic(f.getModifiers()) && f.getType() == c ? f.get(null) : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static boolean hasStatic(Class<?> c, String name) {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    private static int textParams(Method m) {
        int n = 0;
        for (Class<?> t : m.getParameterTypes()) {
            if (t == String.class || t == CharSequence.class || t == Object.class) {
                n++;
            }
        }
        return n;
    }

    private Object construct(Class<?> c, List<String> args) throws Exception {
        if (args.isEmpty()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("INSTANCE");
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            } catch (NoSuchFieldException ignored) {
                // not a Kotlin object
            }
        }
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (k.getParameterCount() == args.size()) {
                Object[] v = convert(k, args);
                if (v != null) {
                    k.setAccessible(true);
                    return k.newInstance(v);
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + " constructor with " + args.size() + " argument(s)");
    }

    private Object[] convert(Executable e, List<String> args) {
        Class<?>[] types = e.getParameterTypes();
        Object[] out = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                out[i] = value(types[i], args.get(i));
            }
        } catch (RuntimeException | ClassNotFoundException ex) {
            return null;
        }
        return out;
    }

    private Object value(Class<?> type, String s) throws ClassNotFoundException {
        if (s.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (s.startsWith("$")) {
            return check(type, lookup(s.substring(1)));
        }
        if (s.equals("@activity")) {
            return check(type, top());
        }
        if (s.equals("@context")) {
            return check(type, app());
        }
        if (s.startsWith("proxy:")) {
            return check(type, proxy(Class.forName(s.substring(6))));
        }
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
            if (type == String.class || type == CharSequence.class || type == Object.class) {
                return s;
            }
        }
        if (type.isArray()) {
            if (!s.startsWith("[") || !s.endsWith("]")) {
                throw new IllegalArgumentException("not an array: " + s);
            }
            String body = s.substring(1, s.length() - 1).trim();
            String[] parts = body.isEmpty() ? new String[0] : body.split(",");
            Object arr = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(arr, i, value(type.getComponentType(), parts[i].trim()));
            }
            return arr;
        }
        if (type == String.class || type == CharSequence.class || type == Object.class) {
            return s;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.decode(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.decode(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!s.equals("true") && !s.equals("false")) {
                throw new IllegalArgumentException("not a boolean: " + s);
            }
            return Boolean.parseBoolean(s);
        }
        if (type == short.class || type == Short.class) {
            return Short.decode(s);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.decode(s);
        }
        if ((type == char.class || type == Character.class) && s.length() == 1) {
            return s.charAt(0);
        }
        if (type.isEnum()) {
            for (Object c : type.getEnumConstants()) {
                if (((Enum<?>) c).name().equals(s)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("cannot convert " + s + " to " + type.getName());
    }

    private static Object check(Class<?> type, Object o) {
        if (o != null && !box(type).isInstance(o)) {
            throw new IllegalArgumentException(o.getClass().getName() + " is not " + type.getName());
        }
        return o;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        return Array.get(Array.newInstance(t, 1), 0).getClass();
    }

    private static Object proxy(Class<?> iface) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, m, a) -> {
            switch (m.getName()) {
                case "equals":
                    return a != null && a.length == 1 && p == a[0];
                case "hashCode":
                    return System.identityHashCode(p);
                case "toString":
                    return "proxy:" + iface.getName();
                default:
                    break;
            }
            StringBuilder sb = new StringBuilder("proxy ").append(m.getName());
            if (a != null) {
                for (Object o : a) {
                    sb.append(' ').append(show(o));
                }
            }
            System.out.println(sb);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) {
                return false;
            }
            if (r.isPrimitive() && r != void.class) {
                return Array.get(Array.newInstance(r, 1), 0);
            }
            return null;
        });
    }

    // ---- the Android side: looper, activities, services, windows ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity previous = top();
        if (previous != null && previous.getClass() == c && singleTop(intent)) {
            // A singleTop activity already on top gets the intent, as Android delivers it.
            System.out.println("new intent " + c.getName());
            ActivityController<? extends Activity> top = controllerOf(previous);
            top.pause();
            markPaused(previous, true);
            top.newIntent(intent);
            top.resume();
            markPaused(previous, false);
            return;
        }
        System.out.println("started " + c.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
        activities.add(controller);
        if (previous != null) {
            controllerOf(previous).pause();
            markPaused(previous, true);
        }
        controller.create();
        if (controller.get().isFinishing()) {
            // As on Android, a screen that finishes in its onCreate is destroyed without being started.
            controller.destroy();
            activities.remove(controller);
            if (previous != null) {
                controllerOf(previous).resume();
                markPaused(previous, false);
            }
            return;
        }
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    private static boolean singleTop(Intent intent) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper, then starts what the code asked Android to start. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            boolean any = false;
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                any = true;
                startActivity(i);
            }
            // Robolectric lists a bound service's intent with the started ones: it is bound, not started
            int binds = 0;
            List<ServiceConnection> before = new ArrayList<>(bound);
            bound = new ArrayList<>(shadowOf(app()).getBoundServiceConnections());
            for (ServiceConnection c : bound) {
                binds += before.remove(c) ? 0 : 1;
            }
            while ((i = shadowOf(app()).getNextStartedService()) != null) {
                any = true;
                if (binds-- > 0) {
                    Class<?> c = target(i, true);
                    System.out.println("started " + (c != null ? c.getName() : describe(i)));
                } else {
                    startService(i);
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    any = true;
                    finish(c);
                }
            }
            if (!any) {
                return;
            }
        }
    }

    private void startActivity(Intent i) throws Exception {
        Class<?> c = target(i, false);
        if (c != null && Activity.class.isAssignableFrom(c)) {
            Intent copy = new Intent(i).setClassName(app(), c.getName());
            launch(copy);
        } else {
            System.out.println("started " + describe(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent i) throws Exception {
        Class<?> c = target(i, true);
        if (c != null && Service.class.isAssignableFrom(c)) {
            System.out.println("started " + c.getName());
            Robolectric.buildService((Class<? extends Service>) c, i).create().startCommand(0, 1);
        } else {
            System.out.println("started " + describe(i));
        }
    }

    private static Class<?> target(Intent i, boolean service) {
        String name = null;
        if (i.getComponent() != null) {
            name = i.getComponent().getClassName();
        } else {
            ResolveInfo r = service ? app().getPackageManager().resolveService(i, 0)
                    : app().getPackageManager().resolveActivity(i, 0);
            if (r != null && r.activityInfo != null && app().getPackageName().equals(r.activityInfo.packageName)) {
                name = r.activityInfo.name;
            } else if (r != null && r.serviceInfo != null && app().getPackageName().equals(r.serviceInfo.packageName)) {
                name = r.serviceInfo.name;
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        if (i.getData() != null) {
            sb.append(' ').append(i.getData());
        }
        if (i.getType() != null) {
            sb.append(" type=").append(i.getType());
        }
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                sb.append(' ').append(k).append('=')
                        .append(v instanceof Intent ? "{" + describe((Intent) v) + "}" : show(v));
            }
        }
        return sb.toString();
    }

    /** Marks ActivityThread's record of the activity paused or resumed, as Android does when it pauses one. */
    private static void markPaused(Activity a, boolean paused) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field records = threadClass.getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object r : ((Map<?, ?>) records.get(thread)).values()) {
                java.lang.reflect.Field activity = r.getClass().getDeclaredField("activity");
                activity.setAccessible(true);
                if (activity.get(r) == a) {
                    java.lang.reflect.Field p = r.getClass().getDeclaredField("paused");
                    p.setAccessible(true);
                    p.setBoolean(r, paused);
                }
            }
        } catch (ReflectiveOperationException ignored) {
            // no record kept for this activity
        }
    }

    /** StatFs answers for the data and external storage folders with the machine's figures (4096-byte blocks). */
    private static void registerDisks() throws java.io.IOException {
        File data = app().getDataDir();
        for (File dir : new File[]{Environment.getDataDirectory(), data, Environment.getExternalStorageDirectory()}) {
            FileStore store = Files.getFileStore((dir.exists() ? dir : data).toPath());
            ShadowStatFs.registerStats(dir, (int) (store.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (store.getUnallocatedSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (store.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
    }

    /**
     * Answers the activity's last permission request as Android's permission screen does: the grants (0 granted,
     * -1 denied, in the order asked) are recorded and come back through the activity's own dispatch of the result.
     */
    public static void answerPermissions(Activity a, int[] grants) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        for (int i = 0; i < grants.length; i++) {
            if (grants[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app()).grantPermissions(r.requestedPermissions[i]);
            }
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode,
                Activity.RESULT_OK, data);
    }

    private void finish(ActivityController<? extends Activity> c) {
        c.pause();
        markPaused(c.get(), true);
        c.stop().destroy();
        activities.remove(c);
        Activity next = top();
        if (next != null) {
            ActivityController<? extends Activity> n = controllerOf(next);
            n.restart().resume();
            markPaused(next, false);
        }
    }

    private void back() {
        Activity a = top();
        if (a == null) {
            throw new IllegalStateException("no activity");
        }
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        a.onBackPressed();
    }

    private void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            long step = Math.min(10, end - System.currentTimeMillis());
            if (step > 0) {
                Thread.sleep(step);
                shadowOf(Looper.getMainLooper()).idle();
            }
            settle();
        }
    }

    /** The console's Android clock starts at the machine's date and moves with real time, as a device's does. */
    private static void runClockWithRealTime() {
        Thread clock = new Thread(() -> {
            while (true) {
                SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "host clock");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        clock.setDaemon(true);
        clock.start();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The shown windows, the last added first: a floating window the code added, a dialog, an activity. */
    private static List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown()) {
                out.add(0, v);
            }
        }
        return out;
    }

    private View window() {
        if (!windows().isEmpty()) {
            return windows().get(0);
        }
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        Activity a = top();
        if (a == null) {
            throw new IllegalStateException("no window");
        }
        return a.getWindow().getDecorView();
    }

    private void shot(String file) throws Exception {
        View v = window().getRootView();
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("= " + file);
    }

    private void click(String name) {
        View v = null;
        for (View w : windows()) {
            v = v != null ? v : find(w, name);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        v.performClick();
    }

    private static View find(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(name)) {
                    return v;
                }
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
        }
        if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
