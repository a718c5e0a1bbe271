package unnamed;

/**
 * Options of a call that {@link MethodChannel#newCall} makes.
 */
public final class m7 {
}
