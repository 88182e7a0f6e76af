/*
 * Returns the given configuration text unchanged, so callers receive exactly what the asset holds.
 */
package com.telvolio.webapp.utils;

/**
 * Turns the text of assets/app_config.xml into the XML XStream reads. The asset ships as plain XML,
 * so the text is returned as it is.
 */
public class ConfigDecoder {

    public static String decode(String text) throws Exception {
        return text;
    }
}
