package com.beltador.gamelib.utils;

import com.beltador.gamelib.model.bean.GameData;
import com.beltador.gamelib.utils.youth.online.OnlineTiming;

/**
 * Holds the game data of papersdk://api/account/submitdata (the zone and role the player entered)
 * and the logout flag that the last online-time report carries.
 */
public class GameUtil {
    private static final GameUtil INSTANCE = new GameUtil();
    private static volatile boolean onThePointOfLogout;
    private volatile GameData gameData;

    private GameUtil() {
    }

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    public GameData getGameData() {
        return gameData;
    }

    /**
     * Entering a zone clears the logout flag and starts online timing for anti-addiction.
     */
    public void setGameData(GameData gameData) {
        this.gameData = gameData;
        onThePointOfLogout = false;
        if (gameData != null) {
            OnlineTiming.onEnterGame();
        }
    }

    public static boolean hasGameData() {
        return INSTANCE.gameData != null;
    }

    public String getRoleId() {
        GameData data = gameData;
        return data == null ? "" : data.getRoleId();
    }

    public String getZoneId() {
        GameData data = gameData;
        return data == null ? "" : data.getZoneId();
    }

    public static void setOnThePointOfLogout(boolean value) {
        onThePointOfLogout = value;
    }

    /**
     * 1 while the player is logging out, so the report sent then is the last of the session.
     */
    public static int isLogout() {
        return onThePointOfLogout ? 1 : 0;
    }
}
