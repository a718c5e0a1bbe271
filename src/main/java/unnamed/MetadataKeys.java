package unnamed;

import com.google.common.io.BaseEncoding;

import java.nio.charset.Charset;

/**
 * Helpers for creating metadata keys and converting metadata to and from byte arrays.
 */
public final class MetadataKeys {
    public static final Charset asciiCharset = Charset.forName("US-ASCII");
    public static final BaseEncoding base64Encoding = b9.a_3;

    public static byte[][] toByteArrays(b9 metadata) {
        return metadata.a_9();
    }

    public static <T> b9.g<T> createKey(String name, Parser<T> parser) {
        boolean startsWithColon = name != null && !name.isEmpty() && name.charAt(0) == ':';
        return b9.g.a(name, startsWithColon, parser);
    }

    public static b9 fromBytes(byte[]... image) {
        return new b9(image);
    }

    public static int sizeOf(b9 metadata) {
        return metadata.b();
    }

    /**
     * Value converter accepted by {@link #createKey(String, Parser)}.
     */
    public interface Parser<T> extends b9.j<T> {
    }

}
