package unnamed;

import com.google.common.io.BaseEncoding;

import java.nio.charset.Charset;

import io.grpc.InternalMetadata;
import io.grpc.Metadata;

/**
 * Helpers for creating metadata keys and converting metadata to and from byte arrays.
 */
public final class MetadataKeys {
    public static final Charset asciiCharset = Charset.forName("US-ASCII");
    public static final BaseEncoding base64Encoding = InternalMetadata.BASE64_ENCODING_OMIT_PADDING;

    public static byte[][] toByteArrays(Metadata metadata) {
        return InternalMetadata.serialize(metadata);
    }

    /**
     * A name starting with ':' makes a pseudo-header; grpc reads that from the name itself.
     */
    public static <T> Metadata.Key<T> createKey(String name, Parser<T> parser) {
        return InternalMetadata.keyOf(name, parser);
    }

    public static Metadata fromBytes(byte[]... serialized) {
        return InternalMetadata.newMetadata(serialized);
    }

    public static int sizeOf(Metadata metadata) {
        return InternalMetadata.headerCount(metadata);
    }

    /**
     * Value converter accepted by {@link #createKey(String, Parser)}.
     */
    public interface Parser<T> extends Metadata.AsciiMarshaller<T> {
    }

}
