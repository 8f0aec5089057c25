package com.welretix.tms.droid.tasker.gis.model;

/**
 * A crop (and variety) of a season, from the server's catalogue.
 */
public class CropSeason {

	private final long id;
	private final String code;
	private final long cropId;
	private final String cropName;
	private final Long varietyId;
	private final String varietyName;
	private final long cropTypeId;

	public CropSeason(long id, String code, long cropId, String cropName, Long varietyId, String varietyName, long cropTypeId) {
		this.id = id;
		this.code = code;
		this.cropId = cropId;
		this.cropName = cropName;
		this.varietyId = varietyId;
		this.varietyName = varietyName;
		this.cropTypeId = cropTypeId;
	}

	public long getId() {
		return id;
	}

	public String getCode() {
		return code;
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
