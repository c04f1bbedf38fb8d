package com.beltador.gamelib.utils.tlog.log;

import com.beltador.gamelib.utils.tlog.FieldOrder;

/**
 * The login/register outcome derived from an SDKRouterEvent (or sent by the game):
 * EventType 1 register / 2 login, EventValue the platform, EventStatus the event code on success
 * or "-1"; on failure eventValue6 holds the error code and eventValue7 the extra text.
 */
public class SDKRouterEventCustom extends CommonLog {
    public static final String NAME = "SDKRouterEventCustom";
    private static final float Index = 45f;

    @FieldOrder(46)
    public int EventType;

    @FieldOrder(47)
    public int EventValue;

    @FieldOrder(48)
    public String EventStatus;

    @FieldOrder(value = 49, ignored = true)
    public String eventValue6;

    @FieldOrder(value = 50, ignored = true)
    public String eventValue7;

    public SDKRouterEventCustom() {
        super(NAME);
    }

    @Override
    public float getLastLocalIndex() {
        return Index;
    }
}
