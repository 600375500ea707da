// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: formats item (value) labels.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {

	/** Gets an item value and returns the label to draw. */
	String doubleFormatter(Double value);
}
