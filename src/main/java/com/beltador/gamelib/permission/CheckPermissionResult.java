package com.beltador.gamelib.permission;

/**
 * The answer of a single permission check: the fields of {@link CheckPermissionMultiResult}
 * (response and isRequested are 1/0 flags, ret -16 marks a permission that does not exist on this
 * OS level) without its list, which stays null and so out of the JSON.
 */
public class CheckPermissionResult extends CheckPermissionMultiResult {
}
