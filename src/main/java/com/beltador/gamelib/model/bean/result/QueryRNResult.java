package com.beltador.gamelib.model.bean.result;

import com.beltador.gamelib.model.bean.BaseSvrResult;

/**
 * Real-name info of the logged-in account; sent to the game as it is.
 */
public class QueryRNResult extends BaseSvrResult {
    /**
     * 1 when real-name info is on record.
     */
    private int hasrealinfo;
    /**
     * Masked by the server.
     */
    private String realname;
    /**
     * Masked by the server.
     */
    private String idnumber;
    private int age;

    public int getHasrealinfo() {
        return hasrealinfo;
    }

    public void setHasrealinfo(int hasrealinfo) {
        this.hasrealinfo = hasrealinfo;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
