// Stand-in for achartengine's chart renderer (see org.achartengine.ChartFactory): chart-wide settings
// and the renderers of its series.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /**
     * Label counts, zoom and pan settings are only stored here and GraphicalView reads none of
     * them; in achartengine they shape the chart's labels and touch handling.
     */
    private int xLabels = 5;
    private int yLabels = 5;
    private boolean zoomEnabled = true;
    private boolean zoomButtonsVisible;
    private boolean panX = true;
    private boolean panY = true;
    private int xAxisColor = 0xFFFFFFFF;
    private int yAxisColor = 0xFFFFFFFF;
    private int marginsColor;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean x, boolean y) {
        this.panX = x;
        this.panY = y;
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public void setXAxisColor(int color) {
        this.xAxisColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public void setYAxisColor(int color) {
        this.yAxisColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }
}
