package com.rentator.atn;

import att.grappa.Element;

/**
 * Represents a single update from a negotiation log file, coded for
 * graph rendering and playback support.
 *
 */

public interface Update
{
    /**
     *  Initializes subgraphs and perform any updates that need to occur before
     *  unwinding takes place. i.e., these are updates need undo/redo.
     */
    public int initialize(VisualizationPanel vis);

    /**
     * Performs the update on the graph. i.e., this code will set a flag to
     * render a change.
     *
     */
    public boolean apply(VisualizationPanel vis);

    /**
     * Undo the effects of this change
     */
    public void undo(VisualizationPanel vis);

    /**
     * Gets the component side (LHS or RHS to which this component pertains.
     *
     */
    public int getSide();

    /** Returns true if this update should be skipped */
    public boolean getSkip();

    /** Sets the skip flag */
    public void setSkip(boolean skip);

    /**
     * For rendering, returns the graph element associated with a given update,
     * so that it can be modified for rendering.
    */
    public Element getElement(VisualizationPanel vis);

    /** For undo/redo this should be set to true */
    public boolean getUndo();

    /** For undo/redo this should be set to true or false */
    public void setUndo(boolean undo);

    /** Returns true if this is a local update */
    public boolean getLocal();
}
