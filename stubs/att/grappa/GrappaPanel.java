/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md. A plain renderer: no selection,
 * zoom controls or tooltips.
 */
package att.grappa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;

/**
 * Paints a graph from the layout attributes that dot gave it: pos, width and height of the nodes,
 * the points of the edges and the graph's bounding box bb, with y running up.
 */
public class GrappaPanel extends JComponent
{
    private static final int MARGIN = 10;
    private static final String COLORS = "black:000000 white:ffffff red:ff0000 green:00ff00 "
        + "darkgreen:006400 blue:0000ff navy:000080 yellow:ffff00 orange:ffa500 purple:a020f0 "
        + "brown:a52a2a gray:bebebe grey:bebebe";

    private Subgraph subgraph;
    private boolean scaleToFit = false;
    private double scaleFactor = 1.0;

    public GrappaPanel(Subgraph subgraph)
    {
        this.subgraph = subgraph;
        subgraph.addPanel(this);
    }

    public void setScaleToFit(boolean fit)
    {
        scaleToFit = fit;
        repaint();
    }

    public void multiplyScaleFactor(double factor)
    {
        scaleFactor *= factor;
        revalidate();
        repaint();
    }

    /** The listener is not kept: this panel sends no mouse events. */
    public void addGrappaListener(GrappaAdapter listener)
    {
    }

    public Dimension getPreferredSize()
    {
        double[] bb = numbers(subgraph.getAttributeValue("bb"));
        if (bb.length < 4) return new Dimension(2 * MARGIN, 2 * MARGIN);
        return new Dimension((int)Math.ceil((bb[2] - bb[0]) * scaleFactor) + 2 * MARGIN,
            (int)Math.ceil((bb[3] - bb[1]) * scaleFactor) + 2 * MARGIN);
    }

    protected void paintComponent(Graphics graphics)
    {
        double[] bb = numbers(subgraph.getAttributeValue("bb"));
        if (bb.length < 4) return;
        double scale = scaleFactor;
        if (scaleToFit && bb[2] > bb[0] && bb[3] > bb[1]) {
            scale = Math.min((getWidth() - 2 * MARGIN) / (bb[2] - bb[0]),
                (getHeight() - 2 * MARGIN) / (bb[3] - bb[1]));
        }
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(MARGIN, MARGIN);
        g.scale(scale, scale);
        // dot's y runs up from the bottom of bb: flip it
        g.translate(-bb[0], bb[3]);
        for (Enumeration e = subgraph.edgeElements(); e.hasMoreElements(); ) paintEdge(g, (Edge)e.nextElement());
        for (Enumeration e = subgraph.nodeElements(); e.hasMoreElements(); ) paintNode(g, (Node)e.nextElement());
        g.dispose();
    }

    private void paintNode(Graphics2D g, Node node)
    {
        String style = text(node, "style");
        double[] pos = numbers(node.getAttributeValue("pos"));
        if (style.contains("invis") || pos.length < 2) return;
        double w = number(node, "width", 0.75) * 72, h = number(node, "height", 0.5) * 72;
        double x = pos[0] - w / 2, y = -pos[1] - h / 2;
        // In this stub every shape other than box, rect and rectangle is drawn as an ellipse.
        // Grappa draws dot's other shapes, such as diamond, in their own outlines.
        String shape = text(node, "shape");
        Shape outline = shape.equals("box") || shape.equals("rect") || shape.equals("rectangle")
            ? (Shape)new Rectangle2D.Double(x, y, w, h) : new Ellipse2D.Double(x, y, w, h);
        Color color = color(text(node, "color"), Color.black);
        if (style.contains("filled")) {
            g.setColor(color(text(node, "fillcolor"), color));
            g.fill(outline);
        }
        g.setColor(color);
        g.setStroke(stroke(style));
        g.draw(outline);
        // The font here is always Serif, whatever fontname says, unlike Grappa, which uses
        // fontname.
        g.setFont(new Font("Serif", text(node, "fontstyle").equals("bold") ? Font.BOLD : Font.PLAIN,
            (int)number(node, "fontsize", 14)));
        FontMetrics metrics = g.getFontMetrics();
        g.setColor(color(text(node, "fontcolor"), Color.black));
        // The node's name is drawn, not its label attribute, unlike Grappa, which draws the label.
        g.drawString(node.getName(), (float)(pos[0] - metrics.stringWidth(node.getName()) / 2.0),
            (float)(-pos[1] + (metrics.getAscent() - metrics.getDescent()) / 2.0));
    }

    private void paintEdge(Graphics2D g, Edge edge)
    {
        String style = text(edge, "style");
        if (style.contains("invis")) return;
        List points = new ArrayList();
        Point2D start = null, end = null;
        String[] parts = text(edge, "pos").trim().split("\\s+");
        for (int i = 0; i < parts.length; i++) {
            double[] p = numbers(parts[i].replaceFirst("^[se],", ""));
            if (p.length < 2) continue;
            Point2D point = new Point2D.Double(p[0], -p[1]);
            if (parts[i].startsWith("s,")) start = point;
            else if (parts[i].startsWith("e,")) end = point;
            else points.add(point);
        }
        if (points.size() < 4) return;
        GeneralPath path = new GeneralPath();
        Point2D first = (Point2D)points.get(0);
        path.moveTo((float)first.getX(), (float)first.getY());
        for (int i = 1; i + 2 < points.size(); i += 3) {
            Point2D a = (Point2D)points.get(i), b = (Point2D)points.get(i + 1), c = (Point2D)points.get(i + 2);
            path.curveTo((float)a.getX(), (float)a.getY(), (float)b.getX(), (float)b.getY(),
                (float)c.getX(), (float)c.getY());
        }
        // Edge labels are not drawn in this stub, unlike Grappa.
        g.setColor(color(text(edge, "color"), Color.black));
        g.setStroke(stroke(style));
        g.draw(path);
        g.setStroke(new BasicStroke(1));
        if (end != null) g.fill(arrow((Point2D)points.get(points.size() - 1), end));
        if (start != null) g.fill(arrow(first, start));
    }

    /** A triangle with its base at from and its tip at to. */
    private static Shape arrow(Point2D from, Point2D to)
    {
        double dx = to.getX() - from.getX(), dy = to.getY() - from.getY();
        GeneralPath head = new GeneralPath();
        head.moveTo((float)to.getX(), (float)to.getY());
        head.lineTo((float)(from.getX() - dy * 0.35), (float)(from.getY() + dx * 0.35));
        head.lineTo((float)(from.getX() + dy * 0.35), (float)(from.getY() - dx * 0.35));
        head.closePath();
        return head;
    }

    private static BasicStroke stroke(String style)
    {
        if (style.contains("dashed")) {
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {6, 4}, 0);
        }
        if (style.contains("dotted")) {
            return new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1, 3}, 0);
        }
        return new BasicStroke(style.contains("bold") ? 2 : 1);
    }

    /**
     * A colour name of the table above, greyN or grayN (N percent of white), #rrggbb, or
     * hue,saturation,value from 0 to 1.
     */
    private static Color color(String name, Color fallback)
    {
        name = name.trim().toLowerCase();
        try {
            if (name.startsWith("#") && name.length() >= 7) {
                return new Color(Integer.parseInt(name.substring(1, 7), 16));
            }
            double[] hsv = numbers(name);
            if (hsv.length == 3) return Color.getHSBColor((float)hsv[0], (float)hsv[1], (float)hsv[2]);
            if (name.matches("gr[ae]y\\d+")) {
                int level = Math.min(100, Integer.parseInt(name.substring(4))) * 255 / 100;
                return new Color(level, level, level);
            }
            int at = (" " + COLORS).indexOf(" " + name + ":");
            if (name.length() > 0 && at >= 0) {
                return new Color(Integer.parseInt(COLORS.substring(at + name.length() + 1, at + name.length() + 7), 16));
            }
        }
        catch (NumberFormatException ex) {
            // not a colour this renderer knows
        }
        return fallback;
    }

    private static String text(Element e, String name)
    {
        Object value = e.getAttributeValue(name);
        return value == null ? "" : value.toString();
    }

    private static double number(Element e, String name, double fallback)
    {
        double[] value = numbers(e.getAttributeValue(name));
        return value.length > 0 ? value[0] : fallback;
    }

    /** The numbers of a list such as "1.5,2" or ".5 .5 .5"; none where one is not a number. */
    private static double[] numbers(Object value)
    {
        if (value == null || value.toString().trim().length() == 0) return new double[0];
        String[] parts = value.toString().trim().split("[,\\s]+");
        double[] numbers = new double[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) numbers[i] = Double.parseDouble(parts[i]);
        }
        catch (NumberFormatException ex) {
            return new double[0];
        }
        return numbers;
    }
}
