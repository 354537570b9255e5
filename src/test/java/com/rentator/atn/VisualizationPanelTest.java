/*
 * Checks that VisualizationPanel.initialize drops updates that change nothing for its own side and
 * passes the other side's updates through. Cluster bounds, a node's first appearance and
 * satisfaction changes are always kept. An exact repeat is dropped. A processing-only change is
 * dropped only when the ignore-processing setting is "true".
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class VisualizationPanelTest implements VisualizationConstants
{
    private static final String NODE = "MedSup: MedSup.discount <- Alice";

    private static NodeUpdate node(String satisfied, String processed, int side)
    {
        return new NodeUpdate(NODE, STANDARD_TARGET, "cluster1", satisfied, processed, side, true);
    }

    private static List initialize(String ignoreProcessing, List updates)
    {
        Properties props = new Properties();
        props.setProperty(IGNOREPROC_PROP, ignoreProcessing);
        // A new panel per call, so each filtering run starts with no node seen.
        return new VisualizationPanel(LEFT_SIDE, props).initialize(updates);
    }

    @Test
    public void initializeKeepsNewAndChangedUpdatesAndProcessingOnlyOnesWhenAsked()
    {
        Update start = new ClusterUpdate(1, true, true, LEFT_SIDE);
        Update created = node(UNKNOWN, NOT_PROC, LEFT_SIDE);
        Update processed = node(UNKNOWN, VERIFIER_PROC, LEFT_SIDE);
        Update same = node(UNKNOWN, VERIFIER_PROC, LEFT_SIDE);
        Update satisfied = node(SATISFIED, VERIFIER_PROC, LEFT_SIDE);
        // Right-side updates reach the left panel unchanged; the panel for that side judges them.
        Update otherSide = node(UNKNOWN, NOT_PROC, RIGHT_SIDE);
        Update end = new ClusterUpdate(1, false, true, LEFT_SIDE);
        List updates = Arrays.asList(start, created, processed, same, satisfied, otherSide, end);

        // With "true", both processed and same are dropped; with "false", only the exact repeat
        // same is dropped.
        assertEquals(Arrays.asList(start, created, satisfied, otherSide, end), initialize("true", updates));
        assertEquals(Arrays.asList(start, created, processed, satisfied, otherSide, end),
            initialize("false", updates));
    }
}
