/*
 * Holds one catalogue crop season row, as GisRepository.getCropSeasons reads it, and picks seasons
 * out of a list by code. The display name handed to Crop joins the crop and variety names, so
 * pickers list each variety as its own entry.
 */
package com.welretix.tms.droid.tasker.gis.model;

import com.welretix.tms.droid.tasker.gis.data.Crop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A crop (and variety) of a season, from the server's catalogue. It is picked by its crop and
 * variety names.
 */
public class CropSeason extends Crop {

	private final String code;
	private final long cropId;
	private final String cropName;
	private final Long varietyId;
	private final String varietyName;
	private final long cropTypeId;

	public CropSeason(long id, String code, long cropId, String cropName, Long varietyId, String varietyName, long cropTypeId,
			long accountId) {
		// With no variety the display name is the crop name alone: crop Wheat with variety Durum
		// gives "Wheat - Durum", and with a null variety just "Wheat".
		super(id, varietyName == null ? cropName : cropName + " - " + varietyName, accountId);
		this.code = code;
		this.cropId = cropId;
		this.cropName = cropName;
		this.varietyId = varietyId;
		this.varietyName = varietyName;
		this.cropTypeId = cropTypeId;
	}

	/**
	 * The seasons whose code is one of the codes.
	 */
	public static CropSeason[] filterByCodes(CropSeason[] seasons, String[] codes) {
		List<String> wanted = Arrays.asList(codes);
		List<CropSeason> list = new ArrayList<CropSeason>();
		for (CropSeason season : seasons) {
			// Keeps the input order, and codes are compared with equals, so a repeated code in
			// codes changes nothing.
			if (wanted.contains(season.code)) list.add(season);
		}
		return list.toArray(new CropSeason[list.size()]);
	}

	public long getCropId() {
		return cropId;
	}

	public String getCropName() {
		return cropName;
	}

	public Long getVarietyId() {
		return varietyId;
	}

	public String getVarietyName() {
		return varietyName;
	}

	public long getCropTypeId() {
		return cropTypeId;
	}
}
