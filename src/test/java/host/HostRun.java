package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bratetia.x3sdk.common.PFCommonBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The Robolectric side of {@link HostExample}: one activity, the input lines, the main looper run until quiet. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    private static final List<Activity> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        activities.add(Game.start());
        // the game's C# proxy for the x3sdk bridges: it prints what they report
        PFCommonBridge.registerCallback((buzyType, msgId, errorState, msg, reportOnce) ->
                System.out.println("(PFCommonDelegate) OnAndroidCallback " + buzyType + " " + msgId + " " + errorState + " " + msg + " " + reportOnce));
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
                if ("static".equals(route)) {
                    callStatic(json);
                } else if ("click".equals(route)) {
                    view(json).performClick();
                    Game.settle();
                } else if ("launch".equals(route)) {
                    activities.add(Game.start());
                } else if ("text".equals(route)) {
                    System.out.println("(text) " + json + ": " + ((TextView) view(json)).getText());
                } else {
                    Game.call(route, json);
                }
                startActivities();
            }
        }
    }

    /**
     * A line "static <class> <method> [<JSON array of arguments>]" calls a public static method, as the game calls the
     * Unity-side bridges (AndroidJavaClass.CallStatic); a result other than void is printed.
     */
    private static void callStatic(String call) throws Exception {
        String[] parts = call.split(" ", 3);
        JSONArray args = parts.length > 2 ? JSONArray.parseArray(parts[2]) : new JSONArray();
        for (Method method : Class.forName(parts[0]).getMethods()) {
            if (method.getName().equals(parts[1]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.getObject(i, method.getParameterTypes()[i]);
                }
                Object result = method.invoke(null, values);
                Game.settle();
                if (method.getReturnType() != void.class) {
                    System.out.println("(" + parts[1] + ") " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(call);
    }

    /**
     * A line "launch" starts the game again from its launcher icon. A line "click <name>" clicks, as the player would, and "text <name>" prints the view whose id (or tag) is name in
     * the newest activity that shows one.
     */
    private static View view(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (int i = activities.size() - 1; i >= 0; i--) {
            View decor = activities.get(i).getWindow().getDecorView();
            View view = id != 0 ? decor.findViewById(id) : decor.findViewWithTag(name);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /** Starts the activities the SDK asked for, as Android would (Robolectric only records the intents). */
    private static void startActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                activities.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup().get());
                Game.settle();
            }
        }
    }
}
