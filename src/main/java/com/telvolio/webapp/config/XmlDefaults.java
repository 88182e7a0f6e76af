/*
 * Restores the default values of reference fields that XStream left null, by copying each one from
 * a freshly constructed instance of the same class.
 */
package com.telvolio.webapp.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * XStream may build config objects without running their constructor, so a setting missing from
 * app_config.xml would stay null. readResolve() of the config classes fills those from a default instance.
 */
class XmlDefaults {

    static <T> T fill(T parsed, T defaults) {
        for (Field field : parsed.getClass().getDeclaredFields()) {
            // Primitives cannot be null, so they are skipped; when the constructor was skipped, a
            // primitive setting absent from the XML keeps 0 or false, not its field initializer.
            if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Only the class's own declared fields are checked, not inherited ones. A copied
                // default is the fresh instance's object itself, so a default list from it is
                // fully owned by the parsed object.
                if (field.get(parsed) == null) {
                    field.set(parsed, field.get(defaults));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }
}
