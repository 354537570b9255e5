/*
 * Runs PropertyLogParser on the two test logs and compares each update, rendered by describe as
 * "side location details", with the expected sequence. The parser needs a Visualization window to
 * call back on, so one window is opened for the whole class with default settings. With one log,
 * every update is on side 0. With two, updates from both logs are merged so that a remote
 * cluster's start comes before the matching local cluster's end.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PropertyLogParserTest implements VisualizationConstants
{
    private static Visualization _vis;

    /** A two-sided window with nothing to play, for the parser to name and fill. */
    @BeforeClass
    public static void open()
    {
        // A settings file that doesn't exist makes every setting take its default; the property is
        // cleared so later test classes read their own.
        System.setProperty(CONFIG_FILE_PROP, "no-such-file.properties");
        // The constructor already parses both logs; the tests parse again through the same window.
        _vis = new Visualization(VisualizationTest.LEFT, VisualizationTest.RIGHT);
        System.clearProperty(CONFIG_FILE_PROP);
    }

    @AfterClass
    public static void close()
    {
        _vis.dispose();
    }

    private static String describe(Object o)
    {
        // Any update that is neither a cluster nor an edge update is taken for a node update, and
        // the cast fails otherwise.
        Update u = (Update)o;
        String local = u.getLocal() ? "local " : "remote ";
        if (u instanceof ClusterUpdate)
            return u.getSide() + " " + local + ((ClusterUpdate)u).getCluster()
                + (((ClusterUpdate)u).getStart() ? " start" : " end");
        if (u instanceof EdgeUpdate)
            return u.getSide() + " " + local + ((EdgeUpdate)u).getType() + " to " + ((EdgeUpdate)u).getChildName()
                + " " + ((EdgeUpdate)u).getEvidence();
        NodeUpdate n = (NodeUpdate)u;
        return u.getSide() + " " + local + n.getName() + " " + n.getSatisfied() + " " + n.getProcessed();
    }

    @Test
    public void readsClustersNodesAndEdgesMappingTheirStates()
    {
        List updates = new PropertyLogParser().parse(_vis, VisualizationTest.LEFT, null);
        // Clusters bracket their nodes and edges with start and end; an edge lists its evidence
        // credentials in brackets, empty when there are none.
        String[] expected = {
            "0 local 1 start",
            "0 local MedSup: MedSup.discount <- Alice Unknown Verifier",
            "0 local Implication to MedSup: ReliefNet.provisioner <- Alice [ReliefNet.provisioner <- MedixFund.purchasingA]",
            "0 local Control to MedSup: MedixFund.purchasingA <- Alice [Ack: MedixFund.purchasingA <- MedixFund.cPartner]",
            "0 local 1 end",
            "0 remote 2 start",
            "0 remote Implication to MedSup: Alice <- Alice [MedixFund.purchasingA <- Alice]",
            "0 remote MedSup: MedixFund.purchasingA <- Alice Satisfied Opponent",
            "0 remote MedSup: ReliefNet.provisioner <- Alice Unknown Opponent",
            "0 remote 2 end",
            "0 local 3 start",
            "0 local MedSup: ReliefNet.provisioner <- Alice Satisfied Unprocessed",
            "0 local Implication to MedSup: MedSup.student <- Alice []",
            "0 local MedSup: MedSup.student <- Alice Failed Unprocessed",
            "0 local MedSup: MedSup.discount <- Alice Satisfied Fully",
            "0 local 3 end"};
        // The count is checked first, so a missing or extra update fails before the entries are
        // compared.
        assertEquals(expected.length, updates.size());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], describe(updates.get(i)));
    }

    @Test(expected = RuntimeException.class)
    public void aNodeWithoutANameIsRefused() throws Exception
    {
        Path log = Files.createTempFile("log", ".properties");
        log.toFile().deleteOnExit();
        // A local cluster holding a node entry with a type but no name.
        Files.write(log, Arrays.asList("update.1.location=local", "update.1.1.type=node"));
        new PropertyLogParser().parse(_vis, log.toString(), null);
    }

    @Test
    public void theSideThatStartsLocallyGoesFirstAndRemoteStartsPrecedeLocalEnds()
    {
        // Alice's log starts with a remote cluster, so MedSup's, on the right, goes first
        List updates = new PropertyLogParser().parse(_vis, VisualizationTest.RIGHT, VisualizationTest.LEFT);
        // 16 updates from the first test log plus 15 from the other.
        assertEquals(16 + 15, updates.size());
        assertEquals("1 local 1 start", describe(updates.get(0)));
        // Entries 4 and 5: side 0's remote cluster 1 starts just before side 1's local cluster 1
        // ends.
        assertEquals(Arrays.asList("0 remote 1 start", "1 local 1 end"),
            Arrays.asList(describe(updates.get(4)), describe(updates.get(5))));
        assertEquals("0 local 2 start", describe(updates.get(9)));
        // Scans every adjacent pair: a local end directly followed by a remote start would break
        // the merging order.
        boolean localEndThenRemoteStart = false;
        for (int i = 0; i + 1 < updates.size(); i++)
            localEndThenRemoteStart |= describe(updates.get(i)).matches(". local \\d+ end")
                && describe(updates.get(i + 1)).matches(". remote \\d+ start");
        assertFalse(localEndThenRemoteStart);
        assertTrue(describe(updates.get(updates.size() - 1)).startsWith("0 local 4 end"));
    }
}
