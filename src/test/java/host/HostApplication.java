package host;

import android.app.Application;
import android.content.Context;

import com.beltador.gamelib.sdk.Sdk;

/** The game's Application: it forwards attachBaseContext and onCreate to the SDK, as a Unity game's Application would. */
public class HostApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Sdk.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Sdk.onCreate(this);
    }
}
