package com.belmeno.mgpa.gradish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.belmeno.mgpa.Statics;
import com.belmeno.mgpa.deviceid.utils.OSUtil;
import com.belmeno.mgpa.toolkit.privacy.PrivacyDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Device id (OAID): the core's requestOaid through the reflective module, one getter per maker. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenHelperTest {
    private final List<String> results = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> requestAs(String maker) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        Statics.set(PrivacyDeviceInfo.class, "sCacheManufacturer", null);
        Statics.set(OSUtil.class, "sCacheManufacturer", null);
        Statics.set(OSUtil.class, "sCacheBrand", null);
        DeviceTokenHelper.initDeviceToken();
        DeviceTokenHelper.requestOaid(app, (code, oaid) -> results.add(code + " " + oaid));
        shadowOf(getMainLooper()).idle();
        return results;
    }

    @Test
    public void noSupportedMakerAnswersVendorNotSupport() {
        assertEquals(Collections.singletonList("1 null"), requestAs("robolectric"));
    }

    @Test
    public void asusServiceWithoutBinderAnswersException() {
        assertEquals(Collections.singletonList("3 null"), requestAs("asus"));
    }

    @Test
    public void honorIsTriedBeforeHuaweiAndReadsTheSetting() {
        Settings.Global.putString(app.getContentResolver(), "oaid", "honor-oaid");
        assertEquals(Collections.singletonList("0 honor-oaid"), requestAs("honor"));
    }

    @Test
    public void anEmptyHuaweiSettingFallsBackToTheService() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "");
        requestAs("huawei");
        awaitResult();
        assertEquals(Collections.singletonList("3 null"), results);
    }

    @Test
    public void aFailedHonorServiceAnswerIsReported() throws Exception {
        requestFromHonorService(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                answer.writeInt(1);
                answer.writeInt(0);
                data.readStrongBinder().transact(1, answer, Parcel.obtain(), 0);
                return true;
            }
        });
        assertEquals(Collections.singletonList("2 null"), results);
    }

    @Test
    public void aHonorServiceThatFailsTheRegistrationIsReported() throws Exception {
        requestFromHonorService(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("service died");
            }
        });
        assertEquals(Collections.singletonList("5 null"), results);
    }

    /** Installs the Honor id service with this binder, asks as an Honor device and waits for the answer. */
    private void requestFromHonorService(Binder service) throws Exception {
        Intent intent = new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.hihonor.id";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.hihonor.id";
        info.serviceInfo.name = "com.hihonor.id.OaidService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.hihonor.id", "com.hihonor.id.OaidService"), service);
        requestAs("honor");
        awaitResult();
    }

    /** Waits up to two seconds for the service's answer, running the main looper meanwhile. */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 40 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void nullContextAnswersException() {
        DeviceTokenHelper.requestOaid(null, (code, oaid) -> results.add(code + " " + oaid));
        assertEquals(Collections.singletonList("3 null"), results);
    }

    @Test
    public void meizuProviderAnswersOnceWithItsId() {
        Robolectric.setupContentProvider(MeizuIds.class, "com.meizu.flyme.openidsdk");
        assertEquals(Collections.singletonList("0 meizu-oaid"), requestAs("meizu"));
    }

    public static class MeizuIds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"value", "code", "expired"});
            c.addRow(new Object[]{"meizu-oaid", 0, 1700000000L});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
