package unnamed;

/**
 * Describes a method that {@link MethodChannel#newCall} makes a call for.
 */
public final class c9<ReqT, RespT> {
}
