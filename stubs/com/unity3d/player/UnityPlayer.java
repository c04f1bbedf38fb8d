// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not part of this build).
// Only the members the SDK calls: currentActivity, UnitySendMessage (recorded and printed) and quit.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * One sent message: the receiving game object, its method and the text.
     */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + " " + method + " " + message;
        }
    }

    private static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<Message>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Records the message and prints it to System.out as one line.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message sent = new Message(gameObject, method, message);
        MESSAGES.add(sent);
        System.out.println(sent);
    }

    /**
     * Every message sent so far, oldest first.
     */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        MESSAGES.clear();
    }

    public void quit() {
        if (currentActivity != null) currentActivity.finish();
    }
}
