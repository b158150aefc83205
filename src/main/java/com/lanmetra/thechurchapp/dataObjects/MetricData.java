package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Information to update a metric in the backend.
 */
public class MetricData {

	/**
	 * Known values for the type field.
	 */
	public static final String TYPE_POWER_SAVER_MODE = "low_power_mode_status";
	public static final String TYPE_RESTRICT_BACKGROUND = "restrict_background_status";
	public static final String TYPE_NOTIFICATION_PERMISSION = "notification_permission_status";
	public static final String TYPE_NOTIFICATION_EVENT = "notification_event";

	/** The id of this metric data. */
	@Expose
	public String id;

	/** The type of metric we're keeping track of.*/
	@Expose
	public String type;

	/** Optional subtype that contextualizes the type. */
	@Expose
	public String subtype;

	/** The specific action that occurs for this metric. */
	@Expose
	public String action;

	/** The date this metric action occured. */
	@Expose
	public Date date;

	/** The additional info for this metric type.*/
	@Expose
	public String context;
}
