/*
 * Converts strings to and from a transport form. In XOR mode, the UTF-8 bytes are XORed with a
 * repeating key and then Base64-encoded; in off mode, the string passes through unchanged. The
 * key, the seed and the mode constants are static and shared by every instance, while each
 * instance holds its own mode, which the constructor sets to 1 (XOR). XOR is its own inverse, so
 * decode undoes encode when both use the same key and mode. The nested helper picks the highest
 * known mode from a server list and computes a one-byte XOR checksum seeded with the shared seed.
 */
package de.dalnolor.mobilef.data.codec;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class XorStringCodec {
    public static final CodecUtil helper;
    public static final int MODE_OFF;
    private static int MODE_XOR;
    /**
     * Shared by encode and decode. It must be non-empty, because both index it with i %
     * key.length.
     */
    private static byte[] key;
    private static byte seed;
    /**
     * setMode keeps this at MODE_OFF or MODE_XOR. If some other value is assigned directly, encode
     * and decode return an empty string for any non-empty input.
     */
    public int mode;

    public static final int getModeOff() {
        return MODE_OFF;
    }

    public static final int getModeXor() {
        return MODE_XOR;
    }

    public XorStringCodec() {
        this.mode = 1;
    }

    public static final class CodecUtil {
        // Highest entry of the server's list that is a known mode; 1 for an empty list
        public static int maxKnownMode(ArrayList<Integer> srvArray) {
            Intrinsics.checkParameterIsNotNull(srvArray, "srvArray");
            if (srvArray.isEmpty()) {
                return 1;
            }
            Integer[] arr = {Integer.valueOf(XorStringCodec.getModeOff()), Integer.valueOf(XorStringCodec.getModeXor())};
            int max = 0;
            int size = srvArray.size();
            for (int i = 0; i < size; i++) {
                int index = -1;
                for (int j = 0; j < arr.length; j++) {
                    if (Intrinsics.areEqual(srvArray.get(i), arr[j])) {
                        index = j;
                        break;
                    }
                }
                // An entry counts only if it equals one of the two known modes. A non-empty list
                // with no known entry returns 0: for example, [5, 7] gives 0 and [0, 1, 5] gives
                // 1.
                if ((index >= 0) && Intrinsics.compare(srvArray.get(i), max) > 0) {
                    max = srvArray.get(i);
                }
            }
            return max;
        }

        // XOR of all UTF-8 bytes of the string, starting from the seed
        public static byte checksum(String s) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            // An empty string returns 0, not the seed.
            if (s.length() == 0) {
                return 0;
            }
            Charset charset = Charsets.UTF_8;
            byte[] srvStr = s.getBytes(charset);
            Intrinsics.checkExpressionValueIsNotNull(srvStr, "(this as java.lang.String).getBytes(charset)");
            // The fold starts from the seed 100 (0x64), so for "A" (byte 0x41) the result is 0x41
            // ^ 0x64 = 0x25.
            byte check = (byte) XorStringCodec.getSeed();
            int srvLength = srvStr.length;
            for (int i = 0; i < srvLength; i++) {
                check = (byte) (check ^ srvStr[i]);
            }
            return check;
        }

        private CodecUtil() {
        }

        public CodecUtil(byte b) {
            this();
        }
    }

    public static final byte getSeed() {
        return XorStringCodec.seed;
    }

    static {
        MODE_OFF = 0;
        MODE_XOR = 1;
        seed = 100;
        helper = new CodecUtil((byte) 0);
    }

    static {
        // Static initializers run in textual order, so this block runs after the first one. It
        // sets the default key from the UTF-8 bytes of a built-in string and assigns the same mode
        // and seed values again.
        MODE_XOR = 1;
        byte[] bytes = "XOR_KEY_PLACEHOLDER".getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        key = bytes;
        seed = 100;
    }

    /**
     * Replaces the key for every instance at once, so text encoded under the old key no longer
     * decodes to the original.
     */
    public static final void setKey(byte[] newKey) {
        key = newKey;
    }

    public final void setMode(int i) {
        this.mode = i;
        // A negative value becomes MODE_OFF + 1, which equals MODE_XOR, and anything above
        // MODE_XOR is clamped to it. For example, -3 and 7 both give 1, while 0 stays off.
        if (this.mode < 0) {
            this.mode = MODE_OFF + 1;
        }
        if (this.mode > MODE_XOR) {
            this.mode = MODE_XOR;
        }
    }

    public final String encode(String s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        if (s.length() == 0) {
            return "";
        }
        if (this.mode == MODE_OFF) {
            return s;
        }
        if (this.mode != MODE_XOR) {
            return "";
        }
        Charset charset = Charsets.UTF_8;
        byte[] bytes = s.getBytes(charset);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        byte[] k = key;
        int lCnt = k.length;
        int aLength = bytes.length;
        // XOR every byte with the repeating key
        for (int i = 0; i < aLength; i++) {
            // The key repeats over the input, so with a 2-byte key and 3 input bytes the key
            // indices used are 0, 1, 0.
            bytes[i] = (byte) (k[i % lCnt] ^ bytes[i]);
        }
        // NO_WRAP keeps the Base64 output on a single line without line breaks.
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        Intrinsics.checkExpressionValueIsNotNull(encoded, "Base64.encodeToString(by\u2026* or Base64.NO_PADDING*/)");
        return encoded;
    }

    public final String decode(String s) {
        Intrinsics.checkParameterIsNotNull(s, "s");
        if (s.length() == 0) {
            return "";
        }
        if (this.mode == MODE_OFF) {
            return s;
        }
        if (this.mode != MODE_XOR) {
            return "";
        }
        // Reverses the Base64 step of encode, after which the XOR loop restores the original UTF-8
        // bytes.
        byte[] data = Base64.decode(s, Base64.NO_WRAP);
        byte[] k = key;
        int lCnt = k.length;
        int n = data.length;
        // XOR every byte with the repeating key
        for (int i = 0; i < n; i++) {
            data[i] = (byte) (k[i % lCnt] ^ data[i]);
        }
        Intrinsics.checkExpressionValueIsNotNull(data, "bytes");
        Charset charset = Charsets.UTF_8;
        String str = new String(data, charset);
        return str;
    }
}
