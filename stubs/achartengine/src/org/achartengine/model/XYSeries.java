// Stand-in for achartengine's XYSeries (see org.achartengine.ChartFactory): a titled list of points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private String title;
    /**
     * Points stay in the order added and GraphicalView joins them in that order; achartengine's
     * XYSeries keeps them sorted by x.
     */
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public double getMinX() {
        return extreme(0, true);
    }

    public double getMaxX() {
        return extreme(0, false);
    }

    public double getMinY() {
        return extreme(1, true);
    }

    public double getMaxY() {
        return extreme(1, false);
    }

    private synchronized double extreme(int axis, boolean min) {
        double v = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (double[] p : points) v = min ? Math.min(v, p[axis]) : Math.max(v, p[axis]);
        return points.isEmpty() ? 0 : v;
    }
}
