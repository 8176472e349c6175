/*
 * Holds the data for one recording; MyLiveFragment fills its package-private fields straight from
 * a database cursor, and equality depends only on id.
 */
package com.galnovio.wonderfie.member.live;

public final class LiveRecord {

	String title;
	String imageUrl;
	String url;
	String addedDate;

	int id;
	long duration;
	int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public int getType() {
		return type;
	}

	/**
	 * Two records with the same id are equal whatever their other fields hold, which is what lets
	 * list removal match records by id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof LiveRecord)) {
			return false;
		} else {
			return id == ((LiveRecord) o).id;
		}
	}

	public long getDuration() {
		return duration;
	}

	public int getId() {
		return id;
	}
}
