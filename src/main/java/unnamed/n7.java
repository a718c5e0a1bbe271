package unnamed;

/**
 * The next channel that {@link MethodChannel#newCall} hands a call on to.
 */
public interface n7 {
}
