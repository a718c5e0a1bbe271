package unnamed;

/**
 * A call that {@link MethodChannel#newCall} returns.
 */
public interface p7<ReqT, RespT> {
}
