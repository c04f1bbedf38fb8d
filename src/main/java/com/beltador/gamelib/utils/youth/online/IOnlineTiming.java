package com.beltador.gamelib.utils.youth.online;

/**
 * Events that start and stop the anti-addiction online-time reports.
 */
public interface IOnlineTiming {
    void onForeground();

    void onBackground();

    void onLogin();

    void onLogout();

    void onEnterGame();

    void onExitGame();

    void onStartTiming();

    void onStopTiming();
}
