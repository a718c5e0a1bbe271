package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A share of one file through the system chooser, started for result. Built with {@link Builder}.
 */
public class SystemShare {

    private final Builder builder;

    private SystemShare(Builder builder) {
        this.builder = builder;
    }

    /**
     * Starts the chooser for an ACTION_SEND of the file, with its type and read permission.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.contentType);
        intent.putExtra(Intent.EXTRA_STREAM, builder.file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        builder.activity.startActivityForResult(Intent.createChooser(intent, builder.title), builder.requestCode);
    }

    public static class Builder {

        private final Activity activity;
        private String contentType;
        private int requestCode;
        private Uri file;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setShareFileUri(Uri file) {
            this.file = file;
            return this;
        }

        /** The chooser's title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
