// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: formats axis tick label text.
package org.xclcharts.common;

public interface IFormatterTextCallBack {

	/** Gets the tick value as text (e.g. "7.5") and returns the label to draw. */
	String textFormatter(String value);
}
