package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A share of one file through the system chooser, started for result. Built with {@link b}.
 */
public class h7 {

    private final b builder;

    private h7(b builder) {
        this.builder = builder;
    }

    /**
     * Starts the chooser for an ACTION_SEND of the file, with its type and read permission.
     */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        intent.putExtra(Intent.EXTRA_STREAM, builder.file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        builder.activity.startActivityForResult(Intent.createChooser(intent, builder.title), builder.requestCode);
    }

    public static class b {

        private final Activity activity;
        private String contentType;
        private int requestCode;
        private Uri file;
        private String title;

        public b(Activity activity) {
            this.activity = activity;
        }

        public b a(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public b a(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public b a(Uri file) {
            this.file = file;
            return this;
        }

        /** The chooser's title. */
        public b b(String title) {
            this.title = title;
            return this;
        }

        public h7 a() {
            return new h7(this);
        }
    }
}
