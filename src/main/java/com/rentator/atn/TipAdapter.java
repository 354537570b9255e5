/*
 * Overrides the press, release, drag and click callbacks of GrappaAdapter with empty bodies, so
 * those mouse events on a GrappaPanel cause no action through this listener. Callbacks it does not
 * declare keep the adapter's inherited behaviour.
 */
package com.rentator.atn;

import att.grappa.Element;
import att.grappa.GrappaAdapter;
import att.grappa.GrappaBox;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.Subgraph;

/**
 * EventListener that controls the mouse listener on the graph panel.
 *
 */


public class TipAdapter extends GrappaAdapter
{

    //--------------------------  GrappaListener  ------------------------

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

    /**
     * A click of any count does nothing here, double clicks included.
     */
    public void grappaClicked(Subgraph s, Element elem, GrappaPoint pt, int modifiers, int nClicks, GrappaPanel panel)
    {
    }
}
