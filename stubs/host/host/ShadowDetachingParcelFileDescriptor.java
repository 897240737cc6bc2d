// Plays ParcelFileDescriptor.detachFd, which Robolectric cannot run here (its descriptor bookkeeping reaches into
// java.io and a libcore call it lacks): the caller gets the number of the open descriptor, which stays open for
// the caller, its new owner, to close. The rest is Robolectric's.
package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachingParcelFileDescriptor extends ShadowParcelFileDescriptor {
    /** The descriptors handed over, kept from the collector that would close them under their new owner. */
    private static final List<FileDescriptor> handedOver = new ArrayList<>();

    @Implementation
    protected int detachFd() throws ReflectiveOperationException {
        FileDescriptor fd = getFileDescriptor();
        handedOver.add(fd);
        // java.io keeps the number private to its module; the JDK's unsupported module reads it without opening it
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        return unsafe.getInt(fd, unsafe.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd")));
    }
}
