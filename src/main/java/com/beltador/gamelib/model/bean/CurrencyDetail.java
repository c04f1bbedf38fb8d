package com.beltador.gamelib.model.bean;

/**
 * A currency as the server config lists it and currency/detail answers it.
 */
public class CurrencyDetail {
    /**
     * ISO 4217 code, e.g. "USD"
     */
    private String code;
    private String symbol;
    private String name;
    /**
     * digits after the decimal point
     */
    private int decimal;

    public CurrencyDetail() {
    }

    public CurrencyDetail(String code, String symbol, String name, int decimal) {
        this.code = code;
        this.symbol = symbol;
        this.name = name;
        this.decimal = decimal;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }
}
