/*
 * Contract for encoders that write bytes to a stream and predict output size.
 */
package o;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    int encode(byte[] data, int offset, int length, OutputStream out) throws IOException;

    int getEncodedSize(int numBytes);
}
