// Stands in for the phone maker's game service (a system service of the device) that the vendor assistant
// binds through the action com.belmeno.mgpa.vendorsdk.action.STANDARD_BINDER. It speaks the standard binder
// protocol (com.belmeno.mgpa.vendorsdk.v2_0.IService, transactions 1 to 5): support state 0, the functions and
// scenes it was made with, getSystemData, updateGameInfo (printed as "vendor updateGameInfo TEXT", the last text
// kept) and registerCallback. install() makes it the service of a
// package (resolve info plus binder); send() calls the registered callback with a type and a value. A
// getSystemData request is answered on the service's own thread, as a service process answers it, while the caller
// waits: for frame interpolation (1010) and super resolution (1011) it answers isSupport from its functions and
// keeps the switch state that setSwitchState sets; other keys have no data here (null).
package host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.vendor.utils.ServiceHolder;
import com.belmeno.mgpa.vendor.utils.StandardBinderService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public class HostVendorService extends Binder {
    private final List<String> functions;
    private final String scenes;
    private final Set<Integer> switchedOn = new HashSet<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vendor-service");
        t.setDaemon(true);
        return t;
    });
    private IBinder callback;
    private volatile String gameInfo;

    /** FUNCTIONS as the strategy names, e.g. "scene,cpu,frame_interpolation"; SCENES as ids, e.g. "1,2". */
    public HostVendorService(String functions, String scenes) {
        this.functions = Arrays.asList(functions.toLowerCase().split(","));
        this.scenes = scenes;
    }

    /** Makes this binder the STANDARD_BINDER service of PACKAGE (class PACKAGE.VendorService). */
    public void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = packageName;
        info.serviceInfo.name = packageName + ".VendorService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(ServiceHolder.ACTION_STANDARD_BINDER), info);
        Intent bind = new Intent(ServiceHolder.ACTION_STANDARD_BINDER).setClassName(packageName, info.serviceInfo.name);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(packageName, info.serviceInfo.name), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(StandardBinderService.DESCRIPTOR);
        if (code == 3) {
            int key = data.readInt();
            String args = data.readString();
            String answer;
            try {
                answer = thread.submit(() -> answer(key, args)).get();
            } catch (Exception e) {
                throw new RemoteException(e.toString());
            }
            reply.writeNoException();
            reply.writeString(answer);
            return true;
        }
        reply.writeNoException();
        if (code == 1) {
            reply.writeInt(0);
        } else if (code == 2) {
            reply.writeString("{\"SupportFunc\":\"[" + String.join(",", functions) + "]\",\"SupportScene\":\""
                    + scenes + "\",\"IsSupport\":1}");
        } else if (code == 4) {
            gameInfo = data.readString();
            System.out.println("vendor updateGameInfo " + gameInfo);
        } else if (code == 5) {
            callback = data.readStrongBinder();
        }
        return true;
    }

    private String answer(int key, String args) throws Exception {
        String ability = key == 1010 ? "frame_interpolation" : key == 1011 ? "super_resolution" : null;
        if (ability == null) {
            return null;
        }
        JSONObject request = new JSONObject(args);
        JSONObject answer = new JSONObject();
        switch (request.optString("action")) {
            case "isSupport":
                return answer.put("isSupport", String.valueOf(functions.contains(ability))).toString();
            case "setSwitchState":
                if ("true".equals(request.optString("switchState"))) {
                    switchedOn.add(key);
                } else {
                    switchedOn.remove(key);
                }
                // fall through: the answer is the state now
            case "getSwitchState":
                return answer.put("switchState", String.valueOf(switchedOn.contains(key))).toString();
            default:
                return null;
        }
    }

    /** The game data the app sent last (updateGameInfo), null before any. */
    public String lastGameInfo() {
        return gameInfo;
    }

    /** Calls the callback the app registered with TYPE and VALUE, as the vendor reports its data. */
    public void send(String type, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.belmeno.mgpa.vendorsdk.v2_0.ICallBack");
        data.writeString(type);
        data.writeString(value);
        callback.transact(1, data, Parcel.obtain(), 0);
    }
}
