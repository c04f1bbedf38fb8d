package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: plays the Unity game's part and no more. Starts the game-server stand-in on 127.0.0.1, starts
 * the game's activity (NN4PlayerActivity, through its launcher icon) under Robolectric, reads lines "<route> <json>" from standard input (or the file named as
 * the first argument), calls activity.paperRouter(route, json) for each, and prints every message the SDK sends to
 * Unity, one per line.
 */
public class HostExample {
    public static void main(String[] args) {
        System.setProperty("host.input", args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(HostRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
