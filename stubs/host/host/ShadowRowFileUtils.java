// Plays the native side of com.tencent.utils.RowFileUtils: the game's decompression library is not here, so
// OodleDecompressFile prints its call and answers -1 (no codec), never a false success.
package host;

import com.tencent.utils.RowFileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RowFileUtils.class)
public class ShadowRowFileUtils {
    @Implementation
    public static int OodleDecompressFile(String src, String dst) {
        System.out.println("native RowFileUtils.OodleDecompressFile " + src + " " + dst);
        return -1;
    }
}
