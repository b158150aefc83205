package com.lanmetra.thechurchapp.handlers.appDetail;

import com.lanmetra.thechurchapp.dataObjects.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * The app an app detail describes: its key, title, image, description, the alternative rows
 * shown under the title and its other fields.
 */
public class AppDetailData {
	public String appKey;

	public String title;

	public String imageUrl;

	public String description;

	public List<String> alternativeRows = new ArrayList<String>();

	public List<Field> otherFields;

	public AppDetailData copy() {
		AppDetailData copy = new AppDetailData();
		copy.appKey = this.appKey;
		copy.title = this.title;
		copy.imageUrl = this.imageUrl;
		copy.description = this.description;
		copy.alternativeRows = new ArrayList<String>(this.alternativeRows);
		if (this.otherFields != null) {
			copy.otherFields = new ArrayList<Field>();
			for (Field field : this.otherFields) {
				copy.otherFields.add(field.copy());
			}
		}
		return copy;
	}
}
