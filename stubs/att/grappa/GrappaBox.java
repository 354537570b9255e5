/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle of the graph's coordinate space.
 */
public class GrappaBox extends Rectangle2D.Double
{
}
