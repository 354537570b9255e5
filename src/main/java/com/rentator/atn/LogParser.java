package com.rentator.atn;

import java.util.List;

public interface LogParser
{

    /** parse output to get the updates that should be done.
     *  This is called for every line of input.
     * @param vis Visualization context.  Use this to get access to the nodeState,
     * the graph, etc.
     * @param line line of output to consider.  (should probably be trimmed.)
     * @return List of Update objects, denoting changes that should
     * be made to the graph.
     * @see VisualizationPanel#getNodeState
     * @see Visualization
     * @see NodeUpdate
     * @see ClusterUpdate
     * @see EdgeUpdate
     */
    public List parse(Visualization vis, String line, String prefix);
}
