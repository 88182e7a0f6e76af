/*
 * Generic payload posted on EventBus: an event name, an int value, and optional object, model, map
 * and string-list slots. Subscribers tell messages apart by event, and what value and the other
 * slots mean depends on that event. Factory builds a message with the name and value set. The
 * other slots stay null, except mapData, which starts as an empty HashMap.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * EventBus 消息
 */
public class EventBusMessage {

    public String event;    // e.g. "download_file"
    public int value;       // the event's int argument
    private Object object;
    private Object model;
    /**
     * Starts empty rather than null, so getMapData needs no null check unless setMapData was given
     * null.
     */
    private Map mapData = new HashMap();
    private ArrayList<String> args;

    public EventBusMessage() {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public Map getMapData() {
        return mapData;
    }

    public void setMapData(Map mapData) {
        this.mapData = mapData;
    }

    public ArrayList<String> getArgs() {
        return args;
    }

    public void setArgs(ArrayList<String> args) {
        this.args = args;
    }

    public static class Factory {

        public static EventBusMessage factory() {
            return new EventBusMessage();
        }

        public static EventBusMessage factory(String event) {
            EventBusMessage message = new EventBusMessage();
            message.event = event;
            return message;
        }

        /**
         * Builds on the one-argument factory, so the event name is set first.
         */
        public static EventBusMessage factory(String event, int value) {
            EventBusMessage message = factory(event);
            message.value = value;
            return message;
        }
    }
}
