// RENDERER STAND-IN: stands in for the maker's 3-D renderer (thunderheadeng.scene3d.nativebuffered.ModelScene), written from its callers here.
package thunderheadeng.scene3d.nativebuffered;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Ray3d;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IPrimProps;

/**
 * Draws DisplayGeoms with Java2D in a fixed oblique projection: screen right is +x, up is +z, and +y
 * recedes up and to the right (half length at 30 degrees), so the view looks along +y, slightly down.
 * The mouse wheel zooms about the cursor; dragging with the middle or right button pans (the left
 * button is left to tools, which add plain Swing mouse listeners). Two lists are drawn: the model's
 * geometry ({@link #setDisplayGeoms}) and, on top, the tool overlay ({@link #addDisplayGeom}).
 * Faces are sorted far to near (painter's order).
 */
public class ModelScene extends JComponent {
    private static final double C = 0.5 * Math.cos(Math.PI / 6), S = 0.5 * Math.sin(Math.PI / 6);
    /** Unit view direction (into the screen); it projects to a single screen point. */
    private static final Vector3d VIEW_DIR = new Vector3d(-C, 1, -S);
    static { VIEW_DIR.normalize(); }

    private List<DisplayGeom> d_model = new ArrayList<>();
    private final List<DisplayGeom> d_tool = new ArrayList<>();
    private double d_scale = 40, d_panX, d_panY;
    private Point d_drag;

    private record Prim(double depth, IPrimProps props, Point3d[] pts) {}

    public ModelScene() {
        setOpaque(true);
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(800, 600));
        addMouseWheelListener(e -> zoom(e.getX(), e.getY(), Math.pow(1.15, -e.getPreciseWheelRotation())));
        MouseAdapter pan = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                d_drag = SwingUtilities.isLeftMouseButton(e) ? null : e.getPoint();
            }

            @Override public void mouseDragged(MouseEvent e) {
                if (d_drag == null) { return; }
                d_panX += e.getX() - d_drag.x;
                d_panY += e.getY() - d_drag.y;
                d_drag = e.getPoint();
                repaint();
            }
        };
        addMouseListener(pan);
        addMouseMotionListener(pan);
    }

    /** Sets the model's geometry to draw (copied). */
    public void setDisplayGeoms(List<DisplayGeom> geoms) {
        d_model = new ArrayList<>(geoms);
        repaint();
    }

    /** Adds to the tool overlay, drawn over the model. */
    public void addDisplayGeom(DisplayGeom g) {
        d_tool.add(g);
        repaint();
    }

    public void removeDisplayGeom(DisplayGeom g) {
        d_tool.remove(g);
        repaint();
    }

    /** Empties the tool overlay. */
    public void clearDisplayGeoms() {
        d_tool.clear();
        repaint();
    }

    /** Multiplies the zoom by factor, keeping the screen point (x, y) fixed. */
    public void zoom(int x, int y, double factor) {
        d_panX += (x - getWidth() / 2.0 - d_panX) * (1 - factor);
        d_panY += (y - getHeight() / 2.0 - d_panY) * (1 - factor);
        d_scale *= factor;
        repaint();
    }

    /** Zooms and pans so all drawn geometry fills the view. */
    public void fit() {
        double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        forEachPrim(p -> {
            for (Point3d q : p.pts) {
                double u = q.x + C * q.y, v = q.z + S * q.y;
                b[0] = Math.min(b[0], u); b[1] = Math.min(b[1], v);
                b[2] = Math.max(b[2], u); b[3] = Math.max(b[3], v);
            }
        });
        if (b[0] > b[2]) { return; }
        Dimension d = getWidth() > 0 ? getSize() : getPreferredSize();
        d_scale = 0.9 * Math.min(d.width / Math.max(b[2] - b[0], 1e-3), d.height / Math.max(b[3] - b[1], 1e-3));
        d_panX = -d_scale * (b[0] + b[2]) / 2;
        d_panY = d_scale * (b[1] + b[3]) / 2;
        repaint();
    }

    /** The screen position of a model point. */
    public Point2D toScreen(Point3d p) {
        return new Point2D.Double(getWidth() / 2.0 + d_panX + d_scale * (p.x + C * p.y),
                                  getHeight() / 2.0 + d_panY - d_scale * (p.z + S * p.y));
    }

    /**
     * The pick ray for a screen point: along the view direction through every model point drawn there,
     * starting in front of all drawn geometry, of infinite length.
     */
    public Ray3d getPickRay(int x, int y) {
        double u = (x - getWidth() / 2.0 - d_panX) / d_scale, v = -(y - getHeight() / 2.0 - d_panY) / d_scale;
        AABox box = new AABox();
        forEachPrim(p -> { for (Point3d q : p.pts) { box.add(q); } });
        double t = box.isEmpty() ? -1000 : box.min.y - 1;
        return new Ray3d(new Point3d(u - C * t, t, v - S * t), VIEW_DIR, Double.POSITIVE_INFINITY);
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (List<DisplayGeom> list : List.of(d_model, d_tool)) {
            List<Prim> prims = new ArrayList<>();
            for (DisplayGeom dg : list) {
                dg.forEachPrim((props, pts) -> prims.add(new Prim(depth(props, pts), props, pts)));
            }
            prims.sort(Comparator.comparingDouble(Prim::depth).reversed());
            for (Prim p : prims) { draw(g, p); }
        }
        g.dispose();
    }

    private void forEachPrim(Consumer<Prim> out) {
        for (List<DisplayGeom> list : List.of(d_model, d_tool)) {
            for (DisplayGeom dg : list) { dg.forEachPrim((props, pts) -> out.accept(new Prim(0, props, pts))); }
        }
    }

    /** Mean distance along the view direction; edges and vertices are pulled a little nearer than faces. */
    private static double depth(IPrimProps props, Point3d[] pts) {
        double s = 0;
        for (Point3d p : pts) { s += p.x * VIEW_DIR.x + p.y * VIEW_DIR.y + p.z * VIEW_DIR.z; }
        return s / pts.length - (props instanceof IPrimProps.Face ? 0 : 0.01);
    }

    private void draw(Graphics2D g, Prim p) {
        if (p.props instanceof IPrimProps.Face f) {
            Path2D.Double path = new Path2D.Double();
            for (Point3d q : p.pts) {
                Point2D s = toScreen(q);
                if (path.getCurrentPoint() == null) { path.moveTo(s.getX(), s.getY()); } else { path.lineTo(s.getX(), s.getY()); }
            }
            path.closePath();
            g.setColor(f.color);
            g.fill(path);
            if (f.outline != null) {
                g.setColor(f.outline);
                g.setStroke(new BasicStroke(1));
                g.draw(path);
            }
        } else if (p.props instanceof IPrimProps.Edge e) {
            g.setColor(e.color);
            g.setStroke(stroke(e.width, e.stipple));
            g.draw(new Line2D.Double(toScreen(p.pts[0]), toScreen(p.pts[1])));
        } else if (p.props instanceof IPrimProps.Vertex v) {
            Point2D s = toScreen(p.pts[0]);
            g.setColor(v.color);
            g.fill(new Ellipse2D.Double(s.getX() - v.size / 2.0, s.getY() - v.size / 2.0, v.size, v.size));
        }
    }

    /** A stroke whose dashes follow the stipple's 16 bits, low bit first, each bit factor pixels long. */
    private static BasicStroke stroke(int width, int stipple) {
        int factor = Math.max(1, stipple >>> 16), pattern = stipple & 0xffff;
        if (pattern == 0xffff || pattern == 0) { return new BasicStroke(width); }
        int shift = Integer.numberOfTrailingZeros(pattern);   // start the dash array on a drawn bit
        List<Float> runs = new ArrayList<>();
        boolean cur = true;
        int run = 0;
        for (int i = 0; i < 16; i++) {
            boolean on = (pattern >> ((i + shift) % 16) & 1) != 0;
            if (on != cur) { runs.add((float) run * factor); run = 0; cur = on; }
            run++;
        }
        runs.add((float) run * factor);
        if (runs.size() % 2 == 1) { runs.add(0f); }
        float[] dash = new float[runs.size()];
        for (int i = 0; i < dash.length; i++) { dash[i] = runs.get(i); }
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
    }
}
