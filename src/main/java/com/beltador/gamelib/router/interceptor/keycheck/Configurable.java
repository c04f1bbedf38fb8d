package com.beltador.gamelib.router.interceptor.keycheck;

/**
 * A place where configuration keys are set (e.g. the developer config asset), for the key check
 * of routes (CheckKeyUtil.keyNotConfigured).
 */
public interface Configurable {
    boolean isConfigured(String key);

    /**
     * Where the keys are looked for, named in the error the game gets.
     */
    String location();
}
