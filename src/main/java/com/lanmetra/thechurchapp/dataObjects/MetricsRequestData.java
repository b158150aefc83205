package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * Collection of metrics to be sent to server.
 */
public class MetricsRequestData {

	/** Id of the queue that holds metrics requests. */
	public static final String QUEUE_ID = "metrics";

	public static final String KEY_METRICS_URL = "metrics_url";
	public static final String KEY_SUBTYPE = "subtype";

	/** The MetricData that is with this request. */
	@Expose
	private ArrayList<MetricData> metrics;

	// Deserialization fills this instance instead of creating a new one.
	private GsonBuilder createGsonBuilder()
	{
		// The InstanceCreator hands back this object, so Gson writes parsed fields into it.
		final MetricsRequestData data = this;
		return new GsonBuilder().
				excludeFieldsWithoutExposeAnnotation().
				registerTypeAdapterFactory(DateTypeAdapter.FACTORY).
				registerTypeAdapter(MetricsRequestData.class, new InstanceCreator<MetricsRequestData>() {
					@Override
					public MetricsRequestData createInstance(Type type)
					{
						return data;
					}
				});
	}

	/**
	 * Null metrics are ignored. The metric's date is always overwritten with the current time.
	 */
	public void addMetric(MetricData metric)
	{
		if (metric == null) return;

		metric.date = new Date();

		if (this.metrics == null)
		{
			this.metrics = new ArrayList<>();
		}
		this.metrics.add(metric);
	}

	public void parseJson(String json)
	{
		GsonBuilder builder = this.createGsonBuilder();
		Gson gson = builder.create();
		// The result is this instance, so it is not kept; metrics present in the JSON replace the
		// current list.
		gson.fromJson(json, MetricsRequestData.class);
	}

	public String toJson()
	{
		GsonBuilder builder = this.createGsonBuilder();
		Gson gson = builder.create();
		return gson.toJson(this);
	}
}
