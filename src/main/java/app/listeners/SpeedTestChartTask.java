/*
 * Builds one line chart from a list of measured values and puts it at the front of a layout, using
 * download, upload or ping naming according to mode. All three branches take the same steps: copy
 * the list, plot each value against its position, wrap the series in a dataset, create the chart
 * view from the activity's base context with the given renderer, and insert it at child index 0.
 * The task only reads its fields, so the caller must fill the list and style the renderer before
 * run() is called.
 */
package app.listeners;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velbevel.devplayer.activities.SpeedTestActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedTestChartTask implements Runnable {
    // 0 = download chart, 1 = upload chart, anything else = ping chart
    public final int mode;
    /**
     * Values to plot; each element must be a Number, or the cast in run() throws
     * ClassCastException.
     */
    public final List rateList;
    public final SpeedTestActivity activity;
    /**
     * Renderer supplied by the caller that sets the chart's look; it is passed unchanged to
     * ChartFactory.
     */
    public final XYMultipleSeriesRenderer renderer;
    /**
     * Layout that receives the chart; run() adds to it without removing earlier children, so each
     * run puts one more chart in front.
     */
    public final LinearLayout chartContainer;
    public SpeedTestChartTask(List rateList, SpeedTestActivity activity, XYMultipleSeriesRenderer renderer,
                              LinearLayout chartContainer, int mode) {
        this.mode = mode;
        this.rateList = rateList;
        this.activity = activity;
        this.renderer = renderer;
        this.chartContainer = chartContainer;
    }

    /**
     * The Intrinsics checks throw if the list, activity or renderer is null; only the upload
     * branch also checks the container before building the chart.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                List downloadRateList = rateList;
                Activity downloadActivity = activity;
                XYMultipleSeriesRenderer multiDownloadRenderer = renderer;
                LinearLayout chartDownload = chartContainer;
                Intrinsics.checkNotNullParameter(downloadRateList, "$downloadRateList");
                Intrinsics.checkNotNullParameter(downloadActivity, "this$0");
                Intrinsics.checkNotNullParameter(multiDownloadRenderer, "$multiDownloadRenderer");
                XYSeries downloadSeries = new XYSeries("");
                downloadSeries.setTitle("");
                int index = 0;

                // Iterating a copy means later changes to the shared list do not affect this loop.
                // Each point's x is its position and its y is the value, so [12.5, 30.0, 28.1]
                // becomes (0, 12.5), (1, 30.0), (2, 28.1).
                for (Object item : new ArrayList<>(downloadRateList)) {
                    double value = ((Number) item).doubleValue();
                    Integer xIndex = index++;
                    double xValue = 0.0;
                    try {
                        xValue = (xIndex != null) ? xIndex : 0.0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadSeries.add(xValue, value);
                }
                XYMultipleSeriesDataset downloadDataset = new XYMultipleSeriesDataset();
                downloadDataset.addSeries(downloadSeries);
                GraphicalView downloadView = ChartFactory.getLineChartView(downloadActivity.getBaseContext(), downloadDataset, multiDownloadRenderer);
                Intrinsics.checkNotNullExpressionValue(downloadView, "getLineChartView(baseCon…t, multiDownloadRenderer)");
                // Index 0 places the new chart before any children the layout already holds.
                chartDownload.addView(downloadView, 0);
                break;
            case 1:
                List uploadRateList = rateList;
                Activity uploadActivity = activity;
                XYMultipleSeriesRenderer multiUploadRenderer = renderer;
                LinearLayout chartUpload = chartContainer;

                Intrinsics.checkNotNullParameter(uploadRateList, "$uploadRateList");
                Intrinsics.checkNotNullParameter(uploadActivity, "this$0");
                Intrinsics.checkNotNullParameter(multiUploadRenderer, "$multiUploadRenderer");
                Intrinsics.checkNotNullParameter(chartUpload, "$chartUpload");
                XYSeries uploadSeries = new XYSeries("");
                uploadSeries.setTitle("");

                int uploadIndex = 0;
                // Same plotting as the download branch: the n-th value in the copy is drawn at x =
                // n.
                for (Object item : new ArrayList(uploadRateList)) {
                    double value = ((Number) item).doubleValue();
                    Integer xIndex = uploadIndex++;
                    double xValue = 0.0;
                    try {
                        xValue = (xIndex != null) ? xIndex : 0.0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploadSeries.add(xValue, value);
                }

                XYMultipleSeriesDataset uploadDataset = new XYMultipleSeriesDataset();
                uploadDataset.addSeries(uploadSeries);
                GraphicalView uploadView = ChartFactory.getLineChartView(uploadActivity.getBaseContext(), uploadDataset, multiUploadRenderer);
                Intrinsics.checkNotNullExpressionValue(uploadView, "getLineChartView(baseCon…set, multiUploadRenderer)");
                chartUpload.addView(uploadView, 0);
                break;
            default:
                List pingRateList = rateList;
                Activity pingActivity = activity;
                XYMultipleSeriesRenderer multiPingRenderer = renderer;
                LinearLayout chartPing = chartContainer;

                Intrinsics.checkNotNullParameter(pingRateList, "$pingRateList");
                Intrinsics.checkNotNullParameter(pingActivity, "this$0");
                Intrinsics.checkNotNullParameter(multiPingRenderer, "$multiPingRenderer");
                XYSeries pingSeries = new XYSeries("");
                pingSeries.setTitle("");

                int pingIndex = 0;
                Iterator pingIterator = (new ArrayList(pingRateList)).iterator();
                while (pingIterator.hasNext()) {
                    Object pingItem = pingIterator.next();
                    double rate = ((Number) pingItem).doubleValue();
                    // Positions above zero map to themselves and position 0 maps to 0.0, so ping
                    // values [20, 25, 22] give points (0, 20), (1, 25), (2, 22).
                    double rateConverted = (pingIndex > 0)
                            ? 1.0 * (double) pingIndex : 0.0;
                    pingSeries.add(rateConverted, rate);
                    // The counter is raised only after the point is added, so the first value sits
                    // at x = 0.
                    pingIndex++;
                }
                XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                mDataset.addSeries(pingSeries);
                GraphicalView mChart = ChartFactory.getLineChartView(pingActivity.getBaseContext(),
                        mDataset,
                        multiPingRenderer);
                Intrinsics.checkNotNullExpressionValue(mChart, "getLineChartView(\n      \u2026                        )");
                // As in the other branches, the chart is inserted ahead of whatever the layout
                // already holds.
                chartPing.addView(mChart, 0);
                break;
        }
    }
}
