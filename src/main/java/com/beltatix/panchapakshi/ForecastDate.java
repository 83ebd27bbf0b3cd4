/*
 * Holds one forecast row: a start time and an end time in hours and minutes, plus the image
 * resource id that the adapter maps to a label.
 */
package com.beltatix.panchapakshi;

class ForecastDate {
	private int fromHR;
	private int toHR;
	private int fromMIN;
	private int toMIN;
	private int imgID;

	ForecastDate(int fromHR, int fromMIN, int toHR, int toMIN, int imgID) {
		this.fromHR = fromHR;
		this.fromMIN = fromMIN;
		this.toHR = toHR;
		this.toMIN = toMIN;
		this.imgID = imgID;
	}

	int getFromHR() {
		return this.fromHR;
	}

	void setFromHR(int fromHR) {
		this.fromHR = fromHR;
	}

	int getFromMIN() {
		return this.fromMIN;
	}

	void setFromMIN(int fromMIN) {
		this.fromMIN = fromMIN;
	}

	int getToHR() {
		return this.toHR;
	}

	void setToHR(int toHR) {

		this.toHR = toHR;
	}

	int getToMIN() {
		return this.toMIN;
	}

	void setToMIN(int toMIN) { this.toMIN = toMIN; }

	int getImgID() {
		return this.imgID;
	}

	void setImgID(int imgID) {
		this.imgID = imgID;
	}

	/**
	 * Rows match on fromHR, fromMIN, toHR and imgID; a null argument throws when its fields are
	 * read.
	 */
	boolean equals(ForecastDate other){
		return ( (this.fromHR == other.fromHR) &&
				 (this.fromMIN == other.fromMIN) &&
				 (this.toHR == other.toHR) &&
				 (this.imgID == other.imgID));
	}
}
