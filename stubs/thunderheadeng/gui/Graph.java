// Stand-in for the maker's library class thunderheadeng.gui.Graph, written from its callers here.
package thunderheadeng.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/** A Java2D line plot of LWSeries with labelled axes, tick marks and a legend. */
public class Graph extends JPanel {
    private static final long serialVersionUID = 1L;

    private final List<LWSeries> d_series = new ArrayList<>();
    private final String d_xLabel, d_yLabel;
    private double d_x0 = Double.NaN, d_y0, d_x1, d_y1;

    public Graph(String xLabel, String yLabel) {
        d_xLabel = xLabel;
        d_yLabel = yLabel;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(360, 240));
    }

    /** Fixes the smallest plotted range; series points outside it widen the axes. */
    public void setPlotBounds(double x0, double y0, double x1, double y1) {
        d_x0 = x0;
        d_y0 = y0;
        d_x1 = x1;
        d_y1 = y1;
        repaint();
    }

    public void addSeries(LWSeries s) {
        d_series.add(s);
        repaint();
    }

    /** Removes every series. */
    public void reset() {
        d_series.clear();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double x0 = Double.POSITIVE_INFINITY, x1 = Double.NEGATIVE_INFINITY, y0 = x0, y1 = x1;
        if (!Double.isNaN(d_x0)) {
            x0 = d_x0; y0 = d_y0; x1 = d_x1; y1 = d_y1;
        }
        for (LWSeries s : d_series)
            for (int i = 0; i < s.size(); i++) {
                x0 = Math.min(x0, s.getX(i)); x1 = Math.max(x1, s.getX(i));
                y0 = Math.min(y0, s.getY(i)); y1 = Math.max(y1, s.getY(i));
            }
        if (x0 > x1) { x0 = 0; x1 = 1; }
        if (y0 > y1) { y0 = 0; y1 = 1; }
        if (x0 == x1) { x0 -= 1; x1 += 1; }
        if (y0 == y1) { y0 -= 1; y1 += 1; }

        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        int left = fm.stringWidth("-0000.0") + h + 8, right = 12, top = h, bottom = 2 * h + 8;
        int w = getWidth() - left - right, ht = getHeight() - top - bottom;
        if (w <= 0 || ht <= 0)
            return;
        final double sx = w / (x1 - x0), sy = ht / (y1 - y0);

        // grid, ticks and tick labels
        for (int axis = 0; axis < 2; axis++) {
            double lo = axis == 0 ? x0 : y0, hi = axis == 0 ? x1 : y1, step = step(hi - lo);
            for (double v = Math.ceil(lo / step) * step; v <= hi + step * 1e-9; v += step) {
                String t = label(v, step);
                g.setColor(new Color(225, 225, 225));
                if (axis == 0) {
                    int px = left + (int) Math.round((v - x0) * sx);
                    g.drawLine(px, top, px, top + ht);
                    g.setColor(Color.BLACK);
                    g.drawString(t, px - fm.stringWidth(t) / 2, top + ht + fm.getAscent() + 3);
                } else {
                    int py = top + ht - (int) Math.round((v - y0) * sy);
                    g.drawLine(left, py, left + w, py);
                    g.setColor(Color.BLACK);
                    g.drawString(t, left - fm.stringWidth(t) - 4, py + fm.getAscent() / 2 - 1);
                }
            }
        }
        g.setColor(Color.BLACK);
        g.drawRect(left, top, w, ht);
        if (d_xLabel != null)
            g.drawString(d_xLabel, left + (w - fm.stringWidth(d_xLabel)) / 2, getHeight() - fm.getDescent() - 2);
        if (d_yLabel != null) {
            AffineTransform at = g.getTransform();
            g.rotate(-Math.PI / 2);
            g.drawString(d_yLabel, -(top + (ht + fm.stringWidth(d_yLabel)) / 2), fm.getAscent() + 2);
            g.setTransform(at);
        }

        // series, clipped to the plot area, and the legend
        Graphics2D gc = (Graphics2D) g.create();
        gc.clipRect(left, top, w + 1, ht + 1);
        int ly = top + 4;
        for (LWSeries s : d_series) {
            Path2D.Double p = new Path2D.Double();
            for (int i = 0; i < s.size(); i++) {
                double px = left + (s.getX(i) - x0) * sx, py = top + ht - (s.getY(i) - y0) * sy;
                if (i == 0)
                    p.moveTo(px, py);
                else
                    p.lineTo(px, py);
            }
            gc.setColor(s.getColor());
            gc.setStroke(s.getStroke());
            gc.draw(p);
            if (s.getName() != null && !s.getName().isEmpty()) {
                int lx = left + w - fm.stringWidth(s.getName()) - 30;
                gc.drawLine(lx, ly + h / 2, lx + 18, ly + h / 2);
                gc.setColor(Color.BLACK);
                gc.drawString(s.getName(), lx + 22, ly + fm.getAscent());
                ly += h;
            }
        }
        gc.dispose();
        g.dispose();
    }

    /** A 1, 2 or 5 times a power of ten giving about 5 to 10 ticks over the range. */
    private static double step(double range) {
        double p = Math.pow(10, Math.floor(Math.log10(range / 5)));
        double m = range / 5 / p;
        return p * (m < 2 ? 1 : m < 5 ? 2 : 5);
    }

    private static String label(double v, double step) {
        int dec = Math.max(0, (int) -Math.floor(Math.log10(step)));
        return String.format("%." + dec + "f", Math.abs(v) < step * 1e-9 ? 0.0 : v);
    }
}
