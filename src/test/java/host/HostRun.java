package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bratetia.x3sdk.common.PFCommonBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The Robolectric side of {@link HostExample}: the game's application and activity, the input lines, the main looper run until quiet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HostRun {
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Game.start();
        activities.add(Game.controller);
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
                    Game.start();
                    activities.add(Game.controller);
                } else if ("permission".equals(route)) {
                    answerPermissions(json.split(" "));
                } else if ("text".equals(route)) {
                    System.out.println("(text) " + json + ": " + ((TextView) view(json)).getText());
                } else {
                    Game.call(route, json);
                }
                startActivities();
                destroyFinished();
            }
        }
    }

    /**
     * A line "permission grant|deny ..." answers the newest system permission request as the player would, one word a
     * permission asked (the last word goes for the rest).
     */
    private static void answerPermissions(String[] answers) throws Exception {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                for (int p = 0; p < results.length; p++) {
                    boolean grant = "grant".equals(answers[Math.min(p, answers.length - 1)]);
                    if (grant) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[p]);
                    }
                    results[p] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                // as the system answers: dispatchRequestPermissionsResult also ends the request in flight
                Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                        ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
                Game.settle();
                return;
            }
        }
        throw new IllegalStateException("no permission request");
    }

    /** Destroys the activities that have finished, as Android does. */
    private static void destroyFinished() throws Exception {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
                Game.settle();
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
     * A line "launch" starts the game again from its launcher icon. A line "click <name>" clicks, as the player would, and "text <name>" prints the view whose id, tag or shown text is name in
     * the newest dialog or popup window shown, else in the newest activity that shows one.
     */
    private static View view(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            roots.add(activities.get(i).get().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, id, name);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static View find(View view, int id, String name) {
        if ((id != 0 && view.getId() == id) || name.equals(view.getTag())
                || (view instanceof TextView && name.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the activities the SDK asked for, as Android would (Robolectric only records the intents). */
    private static void startActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                activities.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
                Game.settle();
            }
        }
    }
}
