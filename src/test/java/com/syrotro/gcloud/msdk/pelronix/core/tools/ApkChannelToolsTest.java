package com.syrotro.gcloud.msdk.pelronix.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** The channel info an APK carries: in the ZIP comment (v1) or in the APK Signing Block (v2/v3). */
public class ApkChannelToolsTest {
    private static final String INFO = "{\"channelId\":\"10086\",\"adjustTrackerToken\":\"tok\"}";

    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return bytes.toByteArray();
    }

    private static File file(byte[] data) throws Exception {
        File file = File.createTempFile("apk", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void v1ReadsTheZipComment() throws Exception {
        File apk = file(zip(INFO));
        assertEquals("10086", ApkExternalInfoTool.readChannelId(apk));
        assertEquals("tok", ApkExternalInfoTool.readAdjustTrackerToken(apk));
        assertNull(ApkExternalInfoTool.readChannelId(file(zip(null))));
        assertNull(ApkExternalInfoTool.readChannelId(file(zip("not json"))));
    }

    @Test
    public void v2ReadsItsIdInTheSigningBlock() throws Exception {
        byte[] zip = zip(null);
        ByteBuffer eocd = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int centralDirectory = eocd.getInt(16);
        byte[] value = INFO.getBytes(StandardCharsets.UTF_8);
        int pairs = 8 + 4 + value.length + 8 + 4 + 2;
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        long size = pairs + 8 + 16;
        block.putLong(size);
        block.putLong(4 + 2).putInt(0x7109871a).putShort((short) 0);
        block.putLong(4 + value.length).putInt(0x71777777).put(value);
        block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write(zip, 0, centralDirectory);
        apk.write(block.array());
        apk.write(zip, centralDirectory, zip.length - centralDirectory);
        byte[] signed = apk.toByteArray();
        ByteBuffer.wrap(signed).order(ByteOrder.LITTLE_ENDIAN).putInt(signed.length - 22 + 16, centralDirectory + block.capacity());

        String path = file(signed).getPath();
        assertEquals("10086", ApkChannelTool.readChannel(path));
        assertEquals("tok", ApkChannelTool.readAdjustTrackerToken(path));
        assertNull(ApkChannelTool.readChannel(file(zip).getPath()));
    }
}
