package unnamed;

/**
 * Creates a call for a method descriptor and call options, given the next channel.
 */
public interface MethodChannel {
    <ReqT, RespT> p7<ReqT, RespT> newCall(c9<ReqT, RespT> methodDescriptor,
                                          m7 callOptions, n7 next);
}
