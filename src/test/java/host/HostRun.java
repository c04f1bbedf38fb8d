package host;

import android.os.Looper;

import com.beltador.gamelib_unity.DalremexUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/** The Robolectric side of {@link HostExample}: one activity, the input lines, the main looper run until quiet. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        GameServer.start();
        DalremexUnityActivity activity = Robolectric.buildActivity(DalremexUnityActivity.class).setup().get();
        String input = System.getProperty("host.input", "-");
        try (BufferedReader reader = new BufferedReader("-".equals(input)
                ? new InputStreamReader(System.in) : new FileReader(input))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int space = line.indexOf(' ');
                String route = space < 0 ? line : line.substring(0, space);
                String json = space < 0 ? "{}" : line.substring(space + 1).trim();
                activity.paperRouter(route, json);
                settle();
            }
        }
    }

    /** Runs the main looper until nothing has been posted to it for a while (network answers come from other threads). */
    static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20_000;
        while (System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
