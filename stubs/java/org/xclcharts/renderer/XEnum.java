// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the renderer's option enums.
package org.xclcharts.renderer;

public class XEnum {

	/** How the points of a line are marked; DOT is the default. */
	public enum DotStyle {
		DOT, HIDE
	}

	/** How the plot may be panned by touch. */
	public enum PanMode {
		/**
		 * This stub offers only FREE, while the xclcharts PanMode also has HORIZONTAL and
		 * VERTICAL.
		 */
		FREE
	}

	/** Vertical place of a title (in the title area above the plot) or of category tick labels. */
	public enum VerticalAlign {
		TOP, BOTTOM
	}

	/** Ends of an axis line; NONE is the default, FILLCAP a filled arrow cap. */
	public enum AxisLineStyle {
		NONE, FILLCAP
	}

	/** Stroke of a custom line. */
	public enum LineStyle {
		SOLID, DASH
	}
}
