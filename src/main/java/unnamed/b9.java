package unnamed;

import com.google.common.io.BaseEncoding;

import io.grpc.InternalMetadata;
import io.grpc.Metadata;

/**
 * Call metadata (header name and value pairs), kept in a grpc {@link Metadata}.
 */
public final class b9 {

    /** Base64 without padding, the encoding of binary header values. */
    public static final BaseEncoding a_3 = InternalMetadata.BASE64_ENCODING_OMIT_PADDING;

    final Metadata metadata;

    /**
     * @param serialized names and values in turn, as {@link #a_9()} returns them
     */
    public b9(byte[]... serialized) {
        metadata = InternalMetadata.newMetadata(serialized);
    }

    /** The serialized names and values in turn. */
    public byte[][] a_9() {
        return InternalMetadata.serialize(metadata);
    }

    /** The number of entries (name and value pairs). */
    public int b() {
        return InternalMetadata.headerCount(metadata);
    }

    /**
     * A metadata key whose values are ASCII strings.
     */
    public static final class g<T> {

        final Metadata.Key<T> key;

        private g(Metadata.Key<T> key) {
            this.key = key;
        }

        /**
         * grpc lower-cases the name and allows a name starting with ':' as a pseudo-header; it reads
         * that from the name itself, so startsWithColon always agrees with it.
         */
        public static <T> g<T> a(String name, boolean startsWithColon, j<T> parser) {
            return new g<>(InternalMetadata.keyOf(name, parser));
        }
    }

    /**
     * Converts a value to and from its ASCII header text.
     */
    public interface j<T> extends Metadata.AsciiMarshaller<T> {
    }
}
