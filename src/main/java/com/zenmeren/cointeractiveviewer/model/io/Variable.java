/*
 * Plain holder of a variable's settings. Setters fill it while the page is parsed, and whoever
 * computes or reports the value reads it; no method here checks or converts anything.
 */
package com.zenmeren.cointeractiveviewer.model.io;

/**
 * A named value that page items show and actions change. Values live in IOManager's storage, keyed
 * by name; this only describes the variable. The analytics ids are null when the value is not
 * reported.
 */
public class Variable {
	private String name;
	/**
	 * The type and calculation type are held as given and stay null until set.
	 */
	private VariableType type;
	private CalculationType calculationType;
	/**
	 * The initial value is kept as raw text whatever the type says, and nothing in this class
	 * converts it.
	 */
	private String initialValue;
	private Integer analyticsMetricId;
	private Integer analyticsDimensionId;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VariableType getType() {
		return type;
	}

	public void setType(VariableType type) {
		this.type = type;
	}

	public CalculationType getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(CalculationType calculationType) {
		this.calculationType = calculationType;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public Integer getAnalyticsMetricId() {
		return analyticsMetricId;
	}

	public void setAnalyticsMetricId(Integer analyticsMetricId) {
		this.analyticsMetricId = analyticsMetricId;
	}

	public Integer getAnalyticsDimensionId() {
		return analyticsDimensionId;
	}

	public void setAnalyticsDimensionId(Integer analyticsDimensionId) {
		this.analyticsDimensionId = analyticsDimensionId;
	}
}
