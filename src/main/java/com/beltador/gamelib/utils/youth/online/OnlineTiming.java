package com.beltador.gamelib.utils.youth.online;

/**
 * Static entry to the online-time reporter, OnlineTimingImpl.
 */
public class OnlineTiming {

    public static void onLogout() {
        OnlineTimingImpl.instance().onLogout();
    }

    public static void onEnterGame() {
        OnlineTimingImpl.instance().onEnterGame();
    }
}
