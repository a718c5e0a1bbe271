package lansavan.cd.example;

import android.app.Application;

import lansavan.cd.sdk.ApplicationClassMap;

/**
 * The game's Application, as Unity's host sets it up: application-level SDK setup on create.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationClassMap.onCreate(this);
    }
}
