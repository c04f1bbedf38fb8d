package com.beltador.gamelib.model.bean;

/**
 * Server config login_limit_age: players younger than age may not log in (0 = no limit).
 */
public class LoginLimitAge {
    private int age;
    private String msg;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
