/*
 * Resolves currency codes without regard to case. updateCurrencyData fills a concurrent map from
 * the server config, keyed by upper-case code. Lookups try that map first, then
 * java.util.Currency, building a detail from its code, symbol, English name and fraction digits.
 */
package com.beltador.gamelib.utils;

import com.beltador.gamelib.DALREMEX;
import com.beltador.gamelib.model.bean.CurrencyDetail;
import com.beltador.gamelib.model.bean.ServerConfig;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Currency details by ISO 4217 code: the server config's "currency" list first, then the
 * platform's currency table.
 */
public class CurrencyUtil {
    private static final Map<String, CurrencyDetail> SERVER_CURRENCIES = new ConcurrentHashMap<>();

    /**
     * Takes the currency list of the current server config.
     */
    public static void updateCurrencyData() {
        ServerConfig config = DALREMEX.getInstance().getServerConfig();
        // A missing config or list keeps the previous entries; only a present list clears and
        // replaces them.
        if (config == null || config.getCurrencies() == null) return;
        SERVER_CURRENCIES.clear();
        for (CurrencyDetail detail : config.getCurrencies()) {
            if (detail != null && detail.getCode() != null) {
                // Locale.ROOT keeps upper-casing independent of the device language, so "usd" and
                // "USD" share a key.
                SERVER_CURRENCIES.put(detail.getCode().toUpperCase(Locale.ROOT), detail);
            }
        }
    }

    public static boolean isCodeDefined(String code) {
        return getCurrencyDetail(code) != null;
    }

    /**
     * @return null for an unknown code
     */
    public static CurrencyDetail getCurrencyDetail(String code) {
        if (code == null) return null;
        String key = code.toUpperCase(Locale.ROOT);
        CurrencyDetail detail = SERVER_CURRENCIES.get(key);
        if (detail != null) return detail;
        try {
            Currency currency = Currency.getInstance(key);
            return new CurrencyDetail(currency.getCurrencyCode(), currency.getSymbol(Locale.getDefault()),
                    currency.getDisplayName(Locale.ENGLISH), Math.max(0, currency.getDefaultFractionDigits()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
