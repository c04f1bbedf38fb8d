package com.beltador.gamelib.model.bean;

/**
 * A plain answer to the game: {"ret":0,"result":...}.
 */
public class BaseEntity<T> {
    public int ret;
    public T result;
}
