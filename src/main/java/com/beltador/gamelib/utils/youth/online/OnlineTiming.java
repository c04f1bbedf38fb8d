package com.beltador.gamelib.utils.youth.online;

/**
 * Static entry to the online-time reporter, OnlineTimingImpl.
 */
public class OnlineTiming {

    public static void onLogin() {
        OnlineTimingImpl.instance().onLogin();
    }

    public static void onLogout() {
        OnlineTimingImpl.instance().onLogout();
    }

    public static void onEnterGame() {
        OnlineTimingImpl.instance().onEnterGame();
    }

    public static void onExitGame() {
        OnlineTimingImpl.instance().onExitGame();
    }

    public static void onStartTiming() {
        OnlineTimingImpl.instance().onStartTiming();
    }

    public static void onStopTiming() {
        OnlineTimingImpl.instance().onStopTiming();
    }
}
