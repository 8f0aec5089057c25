/*
 * Greenhouse plot whose applyRecord copies a record's name into name, title and plotName alike.
 */
package com.welretix.tms.droid.tasker.model;

import app.core.model.record.GreenhouseRecord;

/**
 * A plot that is a greenhouse; its schematic screen can rename it.
 */
public class GreenhouseObject extends MapObjectGroup {

    public void applyRecord(GreenhouseRecord record) {
        name = title = plotName = record.getName();
    }
}
