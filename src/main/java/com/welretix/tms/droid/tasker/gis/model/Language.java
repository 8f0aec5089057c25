/*
 * Lists the two name languages as picker items, with fixed ids 1 and 2.
 */
package com.welretix.tms.droid.tasker.gis.model;

import common.core.ui.pickers.SelectableItem;

import java.util.Locale;

/**
 * A language a location's name can be given in besides its own: the server keeps a name in
 * language 1 (English) and one in language 2 (Hebrew).
 */
public class Language implements SelectableItem {

	private final long id;
	private final String name;

	public Language(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Language[] getAll() {
		// Display names come out in the device's current language. "iw" is Java's older code for
		// Hebrew, and Locale accepts it.
		return new Language[]{new Language(1, Locale.ENGLISH.getDisplayLanguage()),
				new Language(2, new Locale("iw").getDisplayLanguage())};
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
