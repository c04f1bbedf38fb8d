package com.bratetia.x3sdk.common;

/**
 * System alert kinds for PFCommonBridge.systemAlert.
 */
public enum AlertType {
    Repair(0);

    private final int value;

    AlertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * null for an unknown value.
     */
    public static AlertType getByValue(int value) {
        for (AlertType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
