/*
 * Converts the int colour settings between the "#RRGGBB"/"#AARRGGBB" text in the XML and ARGB
 * ints.
 */
package com.telvolio.webapp.config;

import android.graphics.Color;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Lets int colour settings be written as "#RRGGBB" / "#AARRGGBB" in app_config.xml.
 */
public class ColorConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return type == int.class || type == Integer.class;
    }

    @Override
    public Object fromString(String value) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, which fails
        // the XML read.
        return Color.parseColor(value.trim());
    }

    @Override
    public String toString(Object color) {
        // Always writes 8 hex digits with alpha, for example 0xFF1E88E5 → "#FF1E88E5".
        return String.format("#%08X", (Integer) color);
    }
}
