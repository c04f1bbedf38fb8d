package com.beltador.gamelib.model.bean;

/**
 * One entry of the region_client setting: region r uses client id c.
 */
public class RegionClient {
    private String r;
    private int c;

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
