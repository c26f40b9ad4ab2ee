/*
 * Keeps the application context in a static field and gives it to Preferences when the app starts.
 */
package net.quarivex.gwangdeok;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;

        Preferences.init(this);
    }
}
