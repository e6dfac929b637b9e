// Stand-in for the maker's library class thunderheadeng.gui.LWSeries, written from its callers here.
package thunderheadeng.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/** A named series of x/y points drawn by a Graph as a line in one colour and stroke. */
public class LWSeries {
    private String d_name;
    private final Color d_color;
    private final Stroke d_stroke = new BasicStroke(1.5f);
    private final double[] d_x, d_y;

    /** @param x x values; y the matching y values (same length) */
    public LWSeries(String name, Color color, double[] x, double[] y) {
        d_name = name;
        d_color = color;
        d_x = x.clone();
        d_y = y.clone();
    }

    public String getName() {
        return d_name;
    }

    public void setName(String name) {
        d_name = name;
    }

    public Color getColor() {
        return d_color;
    }

    public Stroke getStroke() {
        return d_stroke;
    }

    public int size() {
        return d_x.length;
    }

    public double getX(int i) {
        return d_x[i];
    }

    public double getY(int i) {
        return d_y[i];
    }
}
