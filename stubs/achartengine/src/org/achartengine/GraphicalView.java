// Stand-in for achartengine's chart view (see ChartFactory): draws each series as a polyline
// scaled to the view, with its renderer's colour and line width.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub paints only the margins colour and the series lines; achartengine's chart view
        // also draws axes, labels and a legend and pans or zooms on touch, which this stub does
        // not.
        canvas.drawColor(renderer.getMarginsColor());
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (series.getItemCount() < 2) continue;
            XYSeriesRenderer r = s < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            double minX = series.getMinX(), maxX = series.getMaxX(), minY = Math.min(0, series.getMinY()), maxY = series.getMaxY();
            double w = getWidth(), h = getHeight(), dx = maxX - minX == 0 ? 1 : maxX - minX, dy = maxY - minY == 0 ? 1 : maxY - minY;
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine((float) ((series.getX(i - 1) - minX) / dx * w), (float) (h - (series.getY(i - 1) - minY) / dy * h),
                        (float) ((series.getX(i) - minX) / dx * w), (float) (h - (series.getY(i) - minY) / dy * h), paint);
            }
        }
    }
}
