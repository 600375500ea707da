// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: an anchor on a data point.
// The app only declares lists of it and never fills them, so it carries nothing.
package org.xclcharts.renderer.info;

public class AnchorDataPoint {
}
