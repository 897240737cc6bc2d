package com.valneria.gpm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The object-storage signature, the customer key and the asset copy the device-class judge falls back on. */
@RunWith(RobolectricTestRunner.class)
public class UploadHelpersTest {
    @Test
    public void signatureCoversMethodPathAndSortedHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Host", "127.0.0.1:443");
        headers.put("Content-MD5", "abc==");
        assertEquals("q-sign-algorithm=sha1&q-ak=i&q-sign-time=0;900&q-key-time=0;900&q-header-list=content-md5;host"
                        + "&q-url-param-list=&q-signature=adc7eae9dc5d1faff36bc23880f793f641cc7585",
                AttachmentUtil.cosSignature("k", "i", headers, "PUT", 0, 900, "/x.zip"));
    }

    @Test
    public void customerKeyIsCutOrPaddedTo32() {
        assertEquals("ab000000000000000000000000000000", Utils.alignString2Len32("ab"));
        assertEquals("0123456789abcdef0123456789abcdef", Utils.alignString2Len32("0123456789abcdef0123456789abcdefXYZ"));
    }

    @Test
    public void missingAssetLeavesTheDestinationAsItWas() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dest = new File(ctx.getFilesDir(), "apm_qcc_finally");
        try (FileOutputStream out = new FileOutputStream(dest)) {
            out.write("version 1".getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(FileUtil.cpAssetFile(ctx, "QCC_none", "apm_qcc_finally"));
        assertEquals("version 1", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
    }
}
