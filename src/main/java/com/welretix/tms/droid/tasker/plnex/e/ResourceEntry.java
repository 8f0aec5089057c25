/*
 * Wraps a resource's id and name as a SelectableItem, so a picker can list entries by name and
 * report back the id that was chosen.
 */
package com.welretix.tms.droid.tasker.plnex.e;

import common.core.ui.pickers.SelectableItem;

/**
 * A machine offered for a drive: a resource of the task's activity, picked by its name.
 */
public class ResourceEntry implements SelectableItem {

    private final long id;
    private final String name;

    public ResourceEntry(long id, String name, String description) {
        this.id = id;
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
