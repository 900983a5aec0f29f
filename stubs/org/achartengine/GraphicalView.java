// Stand-in for AChartEngine's GraphicalView (org.achartengine.GraphicalView): a plain view that
// draws an XY chart as lines (or bars) on its axes, or a pie chart as slices. ChartFactory makes it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GraphicalView extends View {
    private static final double NULL_VALUE = Double.MAX_VALUE;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final String timeFormat;
    private final CategorySeries categories;
    private final DefaultRenderer pieRenderer;
    private final Paint paint = new Paint();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars, String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
        this.timeFormat = timeFormat;
        this.categories = null;
        this.pieRenderer = null;
    }

    GraphicalView(Context context, CategorySeries categories, DefaultRenderer renderer) {
        super(context);
        this.dataset = null;
        this.renderer = null;
        this.bars = false;
        this.timeFormat = null;
        this.categories = categories;
        this.pieRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataset != null) {
            drawXY(canvas);
        } else {
            drawPie(canvas);
        }
    }

    private void drawXY(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getBackgroundColor());
        }
        // Ranges: the renderer's where it sets them, else the data's (gaps left out).
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            for (double[] point : dataset.getSeriesAt(s).getPoints()) {
                minX = Math.min(minX, point[0]);
                maxX = Math.max(maxX, point[0]);
                if (point[1] != NULL_VALUE) {
                    minY = Math.min(minY, point[1]);
                    maxY = Math.max(maxY, point[1]);
                }
            }
        }
        if (minX > maxX) { minX = 0; maxX = 1; }
        if (minY > maxY) { minY = 0; maxY = 1; }
        if (!Double.isNaN(renderer.getXAxisMin())) minX = renderer.getXAxisMin();
        if (!Double.isNaN(renderer.getYAxisMin())) minY = renderer.getYAxisMin();
        if (!Double.isNaN(renderer.getYAxisMax())) maxY = renderer.getYAxisMax();
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;

        paint.setTypeface(renderer.getTextTypeface());
        paint.setTextSize(renderer.getLabelsTextSize());
        Map<Double, String> yLabels = renderer.getYTextLabels();
        // AChartEngine spaces about getYLabels() numbered labels along the axis. Here only the two
        // ends are labelled, and only when the renderer holds no text labels.
        if (yLabels.isEmpty() && renderer.getYLabels() > 0) {
            yLabels.put(minY, String.format(Locale.getDefault(), "%.0f", minY));
            yLabels.put(maxY, String.format(Locale.getDefault(), "%.0f", maxY));
        }
        Map<Double, String> xLabels = renderer.getXTextLabels();
        // The x axis likewise gets only its two end labels, and only when the x span is more than
        // 1.
        if (xLabels.isEmpty() && renderer.getXLabels() > 0 && maxX > minX + 1) {
            xLabels.put(minX, formatX(minX));
            xLabels.put(maxX, formatX(maxX));
        }
        // The margins widen where the y labels left of the axis, the (slanted) x labels below it
        // or the legend under them need more room, so that every label stays inside the view.
        float yLabelsWidth = 0, xLabelsWidth = 0;
        for (String label : yLabels.values()) yLabelsWidth = Math.max(yLabelsWidth, paint.measureText(label));
        for (String label : xLabels.values()) xLabelsWidth = Math.max(xLabelsWidth, paint.measureText(label));
        float ascent = -paint.ascent(), textHeight = ascent + paint.descent();
        double angle = Math.toRadians(renderer.getXLabelsAngle());
        float cos = (float) Math.abs(Math.cos(angle)), sin = (float) Math.abs(Math.sin(angle));
        float legendHeight = renderer.isShowLegend() ? textHeight + 2 : 0;
        int[] m = renderer.getMargins();
        float left = Math.max(m[1], yLabelsWidth * leftShare(renderer.getYLabelsAlign()) + renderer.getYLabelsPadding() + 2);
        float top = Math.max(m[0], ascent), right = getWidth() - m[3];
        float bottom = getHeight() - legendHeight - Math.max(m[2], 4 + textHeight * cos + xLabelsWidth * sin);
        if (right <= left || bottom <= top) {
            return;
        }
        double sx = (right - left) / (maxX - minX), sy = (bottom - top) / (maxY - minY);

        // No grid is drawn, even where the renderer asks for one, unlike AChartEngine.
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(renderer.getYLabelsAlign());
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            float y = (float) (bottom - (label.getKey() - minY) * sy);
            canvas.drawText(label.getValue(), left - 2 - renderer.getYLabelsPadding(), y, paint);
        }
        // An x label is left out where it would run into the one before: their spans along the
        // axis overlap and their slanted lines lie less than a text height apart.
        float share = leftShare(renderer.getXLabelsAlign()), lastLabelX = -Float.MAX_VALUE;
        float spacing = textHeight / 2 + (sin > 0 ? Math.min(xLabelsWidth * cos, textHeight / sin) : xLabelsWidth);
        float baseline = bottom + 4 + ascent * cos;
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (Map.Entry<Double, String> label : xLabels.entrySet()) {
            if (label.getKey() >= minX && label.getKey() <= maxX) {
                float width = paint.measureText(label.getValue()) * cos + textHeight * sin;
                float x = (float) (left + (label.getKey() - minX) * sx);
                x = Math.min(Math.max(x, width * share), getWidth() - width * (1 - share));
                if (x - lastLabelX < spacing) {
                    continue;
                }
                canvas.save();
                canvas.rotate(renderer.getXLabelsAngle(), x, baseline);
                canvas.drawText(label.getValue(), x, baseline, paint);
                canvas.restore();
                lastLabelX = x;
            }
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        canvas.drawText(renderer.getYTitle(), left, top - 4, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeriesRenderer style = s < renderer.getSeriesRendererCount() && renderer.getSeriesRendererAt(s) instanceof XYSeriesRenderer
                    ? (XYSeriesRenderer) renderer.getSeriesRendererAt(s) : new XYSeriesRenderer();
            paint.setColor(style.getColor());
            paint.setStrokeWidth(style.getLineWidth());
            paint.setTextSize(style.getChartValuesTextSize());
            float lastX = 0, lastY = 0, lastValueX = -Float.MAX_VALUE;
            boolean hasLast = false;
            for (double[] point : dataset.getSeriesAt(s).getPoints()) {
                double value = point[1];
                if (value == NULL_VALUE) {
                    hasLast = false;
                    continue;
                }
                float x = (float) (left + (point[0] - minX) * sx);
                float y = (float) (bottom - (value - minY) * sy);
                if (bars) {
                    // Each bar is one line of the series' stroke width, rising from zero or the
                    // axis floor. AChartEngine draws filled rectangles sized by the bar spacing.
                    canvas.drawLine(x, (float) (bottom - (Math.max(minY, 0) - minY) * sy), x, y, paint);
                } else if (hasLast) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                if (style.isDisplayChartValues() && x - lastValueX >= style.getDisplayChartValuesDistance()) {
                    // Values are always rounded to whole numbers here, where AChartEngine keeps a
                    // value's decimals.
                    canvas.drawText(String.format(Locale.getDefault(), "%.0f", value), x, y - 4, paint);
                    lastValueX = x;
                }
                lastX = x;
                lastY = y;
                hasLast = true;
            }
        }
        canvas.restore();

        if (renderer.isShowLegend()) {
            float x = left;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(renderer.getLabelsTextSize());
            for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
                paint.setColor(renderer.getSeriesRendererAt(s).getColor());
                String title = dataset.getSeriesAt(s).getTitle();
                // Only the series titles are drawn, while AChartEngine's legend also shows each
                // series' line or point shape before its title.
                canvas.drawText(title, x, getHeight() - 2 - paint.descent(), paint);
                x += paint.measureText(title + "  ");
            }
        }
    }

    /** The part of a label's width that lies left of its anchor. */
    private static float leftShare(Paint.Align align) {
        return align == Paint.Align.RIGHT ? 1f : align == Paint.Align.CENTER ? 0.5f : 0f;
    }

    private String formatX(double x) {
        if (timeFormat == null) {
            return String.format(Locale.getDefault(), "%.0f", x);
        }
        return new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date((long) x));
    }

    private void drawPie(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        double total = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            total += categories.getValue(i);
        }
        float size = Math.min(getWidth(), getHeight());
        if (total <= 0 || size <= 0) {
            return;
        }
        // Label size and colour are fixed here: the size comes from the view size and the colour
        // is dark grey. AChartEngine takes both from the renderer's label settings.
        float textSize = Math.max(10f, size / 20f);
        float radius = size / 2 - textSize * 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(textSize);
        float start = 0;
        for (int i = 0; i < categories.getItemCount(); i++) {
            float sweep = (float) (categories.getValue(i) / total * 360);
            paint.setColor(i < pieRenderer.getSeriesRendererCount() ? pieRenderer.getSeriesRendererAt(i).getColor() : Color.GRAY);
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float lx = (float) (cx + Math.cos(middle) * (radius + textSize / 2));
            float ly = (float) (cy + Math.sin(middle) * (radius + textSize / 2));
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(categories.getCategory(i), lx, ly + textSize / 2, paint);
            start += sweep;
        }
    }
}
