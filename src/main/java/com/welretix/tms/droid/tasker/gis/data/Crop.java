/*
 * An immutable crop entry for pickers: id and name through SelectableItem, plus the id of the
 * account it belongs to.
 */
package com.welretix.tms.droid.tasker.gis.data;

import common.core.ui.pickers.SelectableItem;

/**
 * A crop offered for a new location, with the account that keeps it in its catalogue.
 */
public class Crop implements SelectableItem {

	private final long id;
	private final String name;
	private final long accountId;

	public Crop(long id, String name, long accountId) {
		this.id = id;
		this.name = name;
		this.accountId = accountId;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public long getAccountId() {
		return accountId;
	}
}
