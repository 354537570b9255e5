/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

/**
 * Mouse callbacks of a GrappaPanel, each doing nothing unless overridden. The stand-in panel
 * keeps its listener but sends it no events: it has no selection or tooltips.
 */
public class GrappaAdapter
{
    public void grappaPressed(Subgraph s, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel)
    {
    }

    public void grappaReleased(Subgraph s, Element startElem, GrappaPoint startPt,
                               int startModifiers, Element endElem, GrappaPoint endPt, int endModifiers,
                               GrappaBox box, GrappaPanel panel)
    {
    }

    public void grappaDragged(Subgraph s, GrappaPoint startPt, int startModifiers,
                              Element elem, GrappaPoint coPt, int coModifiers, GrappaBox box, GrappaPanel panel)
    {
    }

    public void grappaClicked(Subgraph s, Element elem, GrappaPoint pt, int modifiers, int nClicks, GrappaPanel panel)
    {
    }
}
