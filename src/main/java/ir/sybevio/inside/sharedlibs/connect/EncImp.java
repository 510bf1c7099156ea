package ir.sybevio.inside.sharedlibs.connect;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Byte helpers for the key material in AppBase. Encrypted resources are not readable in this
 * build: decrypt is no decoder and refuses.
 */
public class EncImp {

    /**
     * Encodes the chars as UTF-8 and clears the source array (and the encoder's buffer) so the
     * chars do not stay in memory.
     */
    public static byte[] charToBytesWithClearOrig(char[] chars) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(chars, '\u0000');
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return bytes;
    }

    /**
     * Refuses: encrypted resources are not readable in this build.
     */
    public static String decrypt(String encrypted, byte[]... keys) {
        throw new UnsupportedOperationException("Encrypted resources are not readable in this build.");
    }
}
