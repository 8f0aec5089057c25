/*
 * Keeps three values in private shared preferences named after the class: whether auto-download is
 * on, whether all growers are chosen, and the chosen grower ids as a string set. Reading the
 * selection matches the stored ids against the repository's current growers. Ids the repository no
 * longer holds are dropped, and nothing is returned while it holds no growers. Writes go through
 * apply, which updates the values in memory at once and saves them in the background.
 */
package com.welretix.tms.droid.tasker.gis;

import android.content.Context;
import android.content.SharedPreferences;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.model.Grower;

import java.util.HashSet;
import java.util.Set;

/**
 * The auto-download settings of the map layer images: on or off, and all growers or a chosen set.
 * The chosen growers are kept by id and read back as the repository's growers.
 */
public class GrowerSelectionPrefs {

	private static final String ENABLED = "autoDownload", ALL = "allGrowers", SELECTED = "growers";

	private final SharedPreferences prefs;

	public GrowerSelectionPrefs(Context context) {
		prefs = context.getSharedPreferences(GrowerSelectionPrefs.class.getName(), Context.MODE_PRIVATE);
	}

	public boolean isAutoDownloadEnabled() {
		// Off until set.
		return prefs.getBoolean(ENABLED, false);
	}

	public void setAutoDownloadEnabled(boolean enabled) {
		prefs.edit().putBoolean(ENABLED, enabled).apply();
	}

	public boolean isAllGrowersSelected() {
		// True until setSelectedGrowers stores false.
		return prefs.getBoolean(ALL, true);
	}

	/**
	 * The chosen growers that the repository holds; empty when all growers are chosen.
	 */
	public Set<Grower> getSelectedGrowers() {
		// Ids are compared as decimal strings of grower.id, the same form setSelectedGrowers
		// writes.
		Set<String> ids = prefs.getStringSet(SELECTED, new HashSet<String>());
		Set<Grower> growers = new HashSet<Grower>();
		Grower[] all = TaskerApp.getInstance().getMapLayersRepository().getGrowers();
		// A null array from the repository is treated as no growers and gives an empty set.
		for (Grower grower : all == null ? new Grower[0] : all) {
			if (ids.contains(Long.toString(grower.id))) {
				growers.add(grower);
			}
		}
		return growers;
	}

	public void setSelectedGrowers(Set<Grower> growers, boolean allGrowers) {
		Set<String> ids = new HashSet<String>();
		for (Grower grower : growers) {
			ids.add(Long.toString(grower.id));
		}
		// Both keys are written in one edit, so the set and the all-growers flag change together.
		prefs.edit().putStringSet(SELECTED, ids).putBoolean(ALL, allGrowers).apply();
	}
}
