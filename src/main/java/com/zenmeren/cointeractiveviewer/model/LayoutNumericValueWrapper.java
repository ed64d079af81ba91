/*
 * Parses a layout number string into a value plus its kind, absolute or percentage.
 */
package com.zenmeren.cointeractiveviewer.model;

public class LayoutNumericValueWrapper {

	private LayoutNumericValueType type;
	private Integer value;

	/**
	 * The text before the first % becomes a PERCENTAGE value, so "50%" gives 50; any other text is
	 * parsed whole as ABSOLUTE. Non-numeric text throws NumberFormatException.
	 */
	public static LayoutNumericValueWrapper buildWithString(String value) {
		LayoutNumericValueWrapper numericWrapper = new LayoutNumericValueWrapper();
		int pos = value.indexOf("%");
		if (pos != -1) {
			numericWrapper.type = LayoutNumericValueType.PERCENTAGE;
			numericWrapper.value = Integer.parseInt(value.substring(0, pos));
		} else {
			numericWrapper.type = LayoutNumericValueType.ABSOLUTE;
			numericWrapper.value = Integer.parseInt(value);
		}

		return numericWrapper;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public LayoutNumericValueType getType() {
		return type;
	}

	public void setType(LayoutNumericValueType type) {
		this.type = type;
	}

}
