/*
 * Holds the per-URL style rules; readResolve() turns a missing list into an empty one.
 */
package com.telvolio.webapp.config;

import com.telvolio.webapp.uiconfig.PartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-URL style rules applied when a page matching a rule's urlPattern is shown.
 */
public class PartConfig {

    public List<PartItem> items = new ArrayList<>();

    private Object readResolve() {
        return XmlDefaults.fill(this, new PartConfig());
    }
}
