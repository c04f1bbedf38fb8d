package host;

import android.app.Application;
import android.content.Context;

import com.beltador.gamelib.sdk.Sdk;

import java.io.IOException;
import java.io.UncheckedIOException;

import gameserver.GameServer;

/** The game's Application: it forwards attachBaseContext and onCreate to the SDK, as a Unity game's Application would. */
public class HostApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // this machine's servers (and the trust store and host names they set) are up before the game starts
        try {
            GameServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Sdk.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Sdk.onCreate(this);
    }
}
