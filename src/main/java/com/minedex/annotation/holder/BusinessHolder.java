/*
 * Collects what a business manager needs to know about one business class: the class name as its
 * type, the version, priority and lazy flag passed in, and every event number listed in
 * @SupportEvent on the class's own methods. All of these are set in the constructor and never
 * reassigned by this class.
 */
package com.minedex.annotation.holder;

import com.minedex.annotation.SupportEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a business for BusinessManager: its type is the business class name, and its supported
 * events are read from the @SupportEvent annotations on that class's methods.
 */
public class BusinessHolder {
    private final String type;
    private final int version;
    private final int priority;
    private final boolean lazy;
    private final List<Integer> supportEvents = new ArrayList<>();

    public BusinessHolder(Class<?> businessClass, int version, int priority, boolean lazy) {
        this.type = businessClass.getName();
        this.version = version;
        this.priority = priority;
        this.lazy = lazy;
        // getDeclaredMethods returns only the methods declared on this class, public or not, so
        // annotations on inherited methods are not read. Reflection returns methods in no set
        // order, so the event order follows that order.
        for (Method method : businessClass.getDeclaredMethods()) {
            SupportEvent supportEvent = method.getAnnotation(SupportEvent.class);
            if (supportEvent != null) {
                // Events are appended as listed and duplicates are kept: if two methods both list
                // event 3, the list holds 3 twice.
                for (int event : supportEvent.value()) {
                    supportEvents.add(event);
                }
            }
        }
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isLazy() {
        return lazy;
    }

    public List<Integer> getSupportEvents() {
        return supportEvents;
    }
}
