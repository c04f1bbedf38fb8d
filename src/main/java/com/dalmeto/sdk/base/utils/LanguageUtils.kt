/*
 * Resolves the display locale from a persisted integer language setting, falling back to the
 * system locale when the setting is absent, zero or not a known value.
 */
package com.dalmeto.sdk.base.utils

import com.dalmeto.sdk.util.i18n.I18n
import com.dalmeto.sdk.util.persis.findPersistence
import java.util.Locale

private const val LOCALE_LANGUAGE = "my_local_language"
private const val LOCALE_SYSTEM = 0
private const val LOCAL_EN = 1
private const val LOCAL_CN = 2
private const val LOCAL_TW = 3
private const val LOCAL_KOREA = 4
private const val LOCAL_JAPAN = 5
private const val LOCAL_VN = 6



private val LOCALE_MAP = linkedMapOf(
    LOCALE_SYSTEM to null, // system
    LOCAL_EN to Locale.US, // en
    LOCAL_CN to Locale.CHINA, // zh
    LOCAL_TW to Locale.TAIWAN, // zh_tw
    LOCAL_KOREA to Locale.KOREA, // ko
    LOCAL_JAPAN to Locale.JAPAN, // ja
    LOCAL_VN to Locale("vi", "VN"), // vi
)

fun getLocale(): Locale {
    // A stored 6 gives vi_VN, while a stored 0 or an unmapped value such as 9 gets null from the
    // map and so ends up at the system locale.
    val settingsLang = findPersistence().getInt(LOCALE_LANGUAGE, LOCALE_SYSTEM)
    return LOCALE_MAP[settingsLang] ?: I18n.getSystemLocal()
}
