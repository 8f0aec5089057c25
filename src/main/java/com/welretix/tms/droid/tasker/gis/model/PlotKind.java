/*
 * Makes three season entries from the current year on the device clock.
 */
package com.welretix.tms.droid.tasker.gis.model;

import com.welretix.tms.droid.tasker.gis.data.SeasonYear;

import java.util.Calendar;

/**
 * The seasons a new location's crop can be grown in: last year, this year and next year.
 */
public class PlotKind extends SeasonYear {

	public PlotKind(int id, String name) {
		super(id, name);
	}

	public static PlotKind[] getAll() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		PlotKind[] kinds = new PlotKind[3];
		for (int i = 0; i < kinds.length; i++) {
			// Ids run from 0 to 2 and the names are years: for a current year Y they are Y-1, Y
			// and Y+1.
			kinds[i] = new PlotKind(i, Integer.toString(year - 1 + i));
		}
		return kinds;
	}
}
