package com.beltador.gamelib.utils.rationale;

import java.util.regex.Pattern;

/**
 * Text templates with ${name} placeholders. The rationale template wraps plain or HTML text with
 * its title; a URL or "WebData:" rationale is a whole page already and is returned unchanged.
 */
public class RationaleTemplate {

    public static final RationaleTemplate html = new RationaleTemplate("<b>${title}</b><br/>${content}");

    private static final Pattern PAGE = Pattern.compile("^\\s*(WebData:|https?://)");

    private final String template;

    public RationaleTemplate(String template) {
        this.template = template;
    }

    /**
     * keyValuePairs: name, value, name, value...
     */
    public String apply(String... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            if ("content".equals(keyValuePairs[i]) && keyValuePairs[i + 1] != null && PAGE.matcher(keyValuePairs[i + 1]).find()) {
                return keyValuePairs[i + 1];
            }
        }
        String result = template;
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            String value = keyValuePairs[i + 1] == null ? "" : keyValuePairs[i + 1];
            result = result.replace("${" + keyValuePairs[i] + "}", value);
        }
        return result;
    }
}
