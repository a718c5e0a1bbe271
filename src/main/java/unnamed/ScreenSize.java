package unnamed;

/**
 * Screen width and height in pixels, as AppUtils.getScreenSize measures them.
 */
public class ScreenSize {

    public final int width;
    public final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
