/*
 * Builds real windows on the two test logs and drives them through the buttons a user would press,
 * using Components to find widgets and click on the event thread. shown() renders one side's
 * visible graph elements with their style attributes, plus its three credential lists, as one
 * string. Comparing that string before and after a press tells whether that side changed. Each
 * test opens its own window, and close() disposes it and clears the settings property so a changed
 * settings path doesn't reach the next test.
 */
package com.rentator.atn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaPanel;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the com.rentator.atn program, each run through Visualization as main builds it,
 * with the shipped atnvis.properties.
 */
public class VisualizationTest implements VisualizationConstants
{
    /**
     * Paths relative to the working directory, so the tests must run from the project root.
     */
    static final String LEFT = "src/test/resources/medsup.properties";
    static final String RIGHT = "src/test/resources/alice.properties";
    static final String ROOT = "MedSup: MedSup.discount <- Alice";
    static final String TRIVIAL = "MedSup: Alice <- Alice";
    static final String STUDENT = "MedSup: MedSup.student <- Alice";

    private Visualization _vis;

    @After
    public void close()
    {
        // A test can fail before opening a window, leaving this null.
        if (_vis != null) _vis.dispose();
        System.clearProperty(CONFIG_FILE_PROP);
    }

    private VisualizationPanel panel(int i)
    {
        // Panels are found depth-first in layout order, and the left panel is added first, so
        // index i is side i.
        return Components.all(_vis, VisualizationPanel.class).get(i);
    }

    private VisualizationPanel.CredentialPanel credentials(int i)
    {
        return Components.all(_vis, VisualizationPanel.CredentialPanel.class).get(i);
    }

    private JProgressBar progress()
    {
        // The progress panel's bar, the only JProgressBar in the window.
        return Components.first(_vis, JProgressBar.class);
    }

    private void press(String command, int times) throws Exception
    {
        // Each click waits on the event thread, so the window has settled before the next line
        // runs.
        Components.click(Components.button(_vis, command), times);
    }

    private static Object attr(Graph g, String node, String name)
    {
        return g.findNodeByName(node).getAttributeValue(name);
    }

    /** The visible elements of a graph with their styles, and the credential lists. */
    private String shown(int side)
    {
        Graph g = panel(side).getGraph();
        List<Element> elements = new ArrayList<Element>();
        for (Enumeration e = g.nodeElements(); e.hasMoreElements(); ) elements.add((Element)e.nextElement());
        for (Enumeration e = g.edgeElements(); e.hasMoreElements(); ) elements.add((Element)e.nextElement());
        StringBuffer s = new StringBuffer();
        for (Element e : elements)
        {
            // Hidden elements are skipped, so a cleared graph contributes only its credential
            // lists.
            if ("invis".equals(e.getAttributeValue("style"))) continue;
            s.append(e.getName()).append(' ').append(e.getAttributeValue("style")).append(' ')
                .append(e.getAttributeValue("color")).append(' ').append(e.getAttributeValue("fontstyle"))
                .append(' ').append(e.getAttributeValue("fontcolor")).append('\n');
        }
        VisualizationPanel.CredentialPanel c = credentials(side);
        // The lists are appended through their string form.
        return s.append(c._localCreds).append(c._remoteCreds).append(c._policyCreds).toString();
    }

    private static List<String> titles(JPanel root)
    {
        List<String> titles = new ArrayList<String>();
        for (JPanel p : Components.all(root, JPanel.class))
            if (p.getBorder() instanceof CompoundBorder)
                titles.add(((TitledBorder)((CompoundBorder)p.getBorder()).getOutsideBorder()).getTitle());
        return titles;
    }

    @Test
    public void oneLogOpensItsPanelWithPoliciesCredentialsAndAnEmptyLaidOutGraph()
    {
        _vis = new Visualization(LEFT, null);

        assertEquals("ATN Visualization", _vis.getTitle());
        assertEquals(new Dimension(1000, 700), _vis.getSize());
        assertEquals(1, Components.all(_vis, VisualizationPanel.class).size());
        assertTrue(titles(panel(0)).contains("Trust Target Graph: Alice"));
        VisualizationPanel.CredentialPanel c = credentials(0);
        // Policies keep the parser's order; index 1 is the acknowledgement policy, which a later
        // test expects to be selected.
        assertArrayEquals(new Object[] {"MedSup.discount <- ReliefNet.provisioner",
            "Ack: MedixFund.purchasingA <- MedixFund.cPartner"}, c._policyCreds.toArray());
        assertTrue(c._localCreds.contains("ReliefNet.provisioner <- MedixFund.purchasingA"));
        assertEquals(0, c._remoteCreds.size());

        Graph g = panel(0).getGraph();
        int nodes = 0;
        // All five nodes already have a position and the graph has a bounding box, so layout ran
        // before the graph was hidden.
        for (Enumeration e = g.nodeElements(); e.hasMoreElements(); nodes++)
        {
            Element n = (Element)e.nextElement();
            assertNotNull(n.getAttributeValue("pos"));
            assertEquals("invis", n.getAttributeValue("style"));
        }
        assertEquals(5, nodes);
        assertNotNull(g.getAttributeValue("bb"));
    }

    @Test
    public void twoLogsShowTwoPanelsWhoseStepsInterleave() throws Exception
    {
        _vis = new Visualization(LEFT, RIGHT);
        assertTrue(titles(panel(1)).contains("Trust Target Graph: MedSup"));

        List<Integer> sides = new ArrayList<Integer>();
        // One press more than the maximum, so the last press passes the final step and clears.
        for (int i = 0; i <= progress().getMaximum(); i++)
        {
            String left = shown(0), right = shown(1);
            press("stepf", 1);
            if (!shown(0).equals(left)) sides.add(0);
            if (!shown(1).equals(right)) sides.add(1);
        }
        // MedSup's log starts with a local cluster: it goes first, then Alice, then MedSup again
        assertEquals(Integer.valueOf(0), sides.get(0));
        // The right side changes at some step after the first, and the left changes again after
        // that.
        int firstRight = sides.indexOf(1);
        assertTrue(firstRight > 0);
        assertTrue(sides.subList(firstRight, sides.size()).contains(0));
    }

    @Test
    public void stepForwardShowsEachChangeInItsStyle() throws Exception
    {
        _vis = new Visualization(LEFT, null);
        Graph g = panel(0).getGraph();
        VisualizationPanel.CredentialPanel c = credentials(0);

        // Bold marks the current local cluster.
        press("stepf", 1);
        assertEquals("solid", attr(g, ROOT, "style"));
        assertEquals("black", attr(g, ROOT, "color"));
        assertEquals("bold", attr(g, ROOT, "fontstyle"));

        // the local Control edge: dashed, bold colour, its policy highlighted in the Policies tab
        press("stepf", 2);
        // The child node's first edge is the Control edge that leads to it.
        Element control = (Element)g.findNodeByName("MedSup: MedixFund.purchasingA <- Alice").edgeElements().nextElement();
        assertEquals("dashed", control.getAttributeValue("style"));
        assertEquals("blue", control.getAttributeValue("color"));
        assertEquals(2, c._tabs.getSelectedIndex());
        // Tab 2 is Policies, and index 1 is the acknowledgement policy cited as the edge's
        // evidence.
        assertArrayEquals(new int[] {1}, c._policy.getSelectedIndices());

        // the local cluster ends: no longer bold
        press("stepf", 1);
        // The edge's colour also returns from blue to black when its cluster ends.
        assertEquals("normal", attr(g, ROOT, "fontstyle"));
        assertEquals("black", control.getAttributeValue("color"));

        // a remote cluster starts: its elements in the shadow colour, its evidence listed
        press("stepf", 1);
        // Tab 1 holds the remote credentials; the node appears in the shadow colour before its own
        // step.
        assertEquals("grey90", attr(g, TRIVIAL, "color"));
        assertEquals(1, c._tabs.getSelectedIndex());
        assertTrue(c._remoteCreds.contains("MedixFund.purchasingA <- Alice"));

        press("stepf", 1);
        assertEquals("darkgreen", attr(g, TRIVIAL, "color"));
        assertEquals("box", attr(g, TRIVIAL, "shape"));
        // The first remote credential, the one just listed, is selected as this step's evidence.
        assertArrayEquals(new int[] {0}, c._remote.getSelectedIndices());

        // Steps 7 to 11 end on the student node in red (Failed); step 12 turns the root dark green
        // (Satisfied).
        press("stepf", 5);
        assertEquals("red", attr(g, STUDENT, "color"));
        press("stepf", 1);
        assertEquals("darkgreen", attr(g, ROOT, "color"));
    }

    @Test
    public void stepBackUndoesTheLastStepAndFromTheStartJumpsToTheEnd() throws Exception
    {
        _vis = new Visualization(LEFT, RIGHT);
        // For each step, forward then back must restore both sides exactly, and the second forward
        // press moves on to the next step.
        for (int i = 0; i < progress().getMaximum(); i++)
        {
            String left = shown(0), right = shown(1);
            press("stepf", 1);
            press("stepb", 1);
            assertEquals("step " + i, left, shown(0));
            assertEquals("step " + i, right, shown(1));
            press("stepf", 1);
        }

        press("ff", 1);
        String end = shown(0) + shown(1);
        press("rewind", 1);
        // From index 0, a step back jumps to the same state fast forward reached.
        press("stepb", 1);
        assertEquals(end, shown(0) + shown(1));
    }

    @Test
    public void fastForwardShowsTheFinalGraphsAndRewindClearsThem() throws Exception
    {
        _vis = new Visualization(LEFT, RIGHT);
        press("ff", 1);
        assertEquals("darkgreen", attr(panel(0).getGraph(), ROOT, "color"));
        assertEquals("red", attr(panel(0).getGraph(), STUDENT, "color"));
        assertEquals("darkgreen", attr(panel(1).getGraph(), "MedSup: MedixFund.purchasingA <- Alice", "color"));

        press("rewind", 1);
        // Only the credential lists remain, so every graph element on the left is invisible after
        // rewind.
        assertEquals(credentials(0)._localCreds.toString() + credentials(0)._remoteCreds
            + credentials(0)._policyCreds, shown(0));
        assertFalse(shown(1).contains("solid"));
    }

    @Test
    public void playStepsByItselfAtTheDelayLoopingOrStoppingOnTheLastStep() throws Exception
    {
        _vis = new Visualization(LEFT, null);
        final JSpinner delay = Components.first(_vis, JSpinner.class);
        // The shipped settings give a 500 delay.
        assertEquals(500, delay.getValue());
        final List<Integer> values = new ArrayList<Integer>();
        final JProgressBar bar = progress();
        // Records each value the bar takes, in order.
        bar.addChangeListener(e -> values.add(bar.getValue()));
        javax.swing.SwingUtilities.invokeAndWait(() -> delay.setValue(20));

        // loop on: after the last step the graphs clear and playback starts again
        press("play", 1);
        Thread.sleep(1500);
        press("pause", 1);
        Thread.sleep(200);
        // The maximum followed later by 0 shows that playback ran to the end, cleared and started
        // again.
        int last = values.lastIndexOf(bar.getMaximum());
        assertTrue(values.toString(), last > 0 && values.subList(last, values.size()).contains(0));
        int paused = values.size();
        Thread.sleep(200);
        // No new values during 200 ms after pause means playback really stopped.
        assertEquals(paused, values.size());

        // loop off: playback stops on the last step, which stays shown
        press("loop", 1);
        press("rewind", 1);
        values.clear();
        press("play", 1);
        Thread.sleep(1500);
        // The last recorded value is the maximum, and the final graph stays shown.
        assertEquals(bar.getMaximum(), values.get(values.size() - 1).intValue());
        assertEquals("darkgreen", attr(panel(0).getGraph(), ROOT, "color"));
        press("pause", 1);

        // a long delay: one step, then a wait
        press("rewind", 1);
        // At 5000 the first step shows at once, and the second has not come after 500 ms.
        javax.swing.SwingUtilities.invokeAndWait(() -> delay.setValue(5000));
        press("play", 1);
        Thread.sleep(500);
        press("pause", 1);
        assertEquals("solid", attr(panel(0).getGraph(), ROOT, "style"));
        assertEquals("invis", attr(panel(0).getGraph(), "MedSup: ReliefNet.provisioner <- Alice", "style"));
    }

    @Test
    public void progressBarFollowsTheStepIndex() throws Exception
    {
        _vis = new Visualization(LEFT, null);
        press("stepf", 3);
        assertEquals(2, progress().getValue());
        press("stepb", 1);
        assertEquals(2, progress().getValue());
        press("ff", 1);
        // Fast forward fills the bar, and rewind empties it.
        assertEquals(progress().getMaximum(), progress().getValue());
        press("rewind", 1);
        assertEquals(0, progress().getValue());
    }

    @Test
    public void autoRaiseOffKeepsTheTabAndTheThinButtonHidesTheCredentials() throws Exception
    {
        _vis = new Visualization(LEFT, null);
        final VisualizationPanel.CredentialPanel c = credentials(0);
        // With auto raise off, steps that would switch tabs leave the user's chosen tab.
        press("auto raise", 1);
        javax.swing.SwingUtilities.invokeAndWait(() -> c._tabs.setSelectedIndex(1));
        press("stepf", 3);
        assertEquals(1, c._tabs.getSelectedIndex());

        JButton toggle = null;
        for (JButton b : Components.all(panel(0), JButton.class))
            if (b.getIcon() != null && "collapse".equals(((ImageIcon)b.getIcon()).getDescription())) toggle = b;
        Components.click(toggle, 1);
        // Collapsing removes the credential panel from the component tree, not just hides it.
        assertNull(c.getParent());
        assertEquals("expand", ((ImageIcon)toggle.getIcon()).getDescription());
        Components.click(toggle, 1);
        assertNotNull(c.getParent());
    }

    @Test
    public void settingsNameTheFileTheParserAndTheGraphsLook() throws Exception
    {
        _vis = new Visualization(LEFT, null);
        int steps = progress().getMaximum();
        // Baseline step count and graph width with the shipped settings.
        int width = Components.first(_vis, GrappaPanel.class).getPreferredSize().width;
        _vis.dispose();

        // the shipped settings, some of them changed
        String changed = new String(Files.readAllBytes(Paths.get(CONFIG_FILE_DEFAULT)), "ISO-8859-1")
            + "atnvis.window.Title=Other\natnvis.parser.IgnoreProcessing=false\n"
            + "atnvis.graph.ShadowColor=orange\natnvis.graph.Scale=2\n";
        Path settings = Files.createTempFile("atnvis", ".properties");
        settings.toFile().deleteOnExit();
        System.setProperty(CONFIG_FILE_PROP, settings.toString());

        // The settings name a different parser class, and the window opens with an empty graph.
        Files.write(settings, (changed + "atnvis.parser=com.rentator.atn.NullParser\n").getBytes("ISO-8859-1"));
        _vis = new Visualization(LEFT, null);
        assertEquals("Other", _vis.getTitle());
        assertFalse(panel(0).getGraph().nodeElements().hasMoreElements());
        _vis.dispose();

        Files.write(settings, changed.getBytes("ISO-8859-1"));
        _vis = new Visualization(LEFT, null);
        // the processing-only change of the remote cluster is kept
        assertEquals(steps + 1, progress().getMaximum());
        int scaled = Components.first(_vis, GrappaPanel.class).getPreferredSize().width;
        // Width scales around a fixed 20 outside the graph: a baseline of 520 should give about 20
        // + 2 × 500 = 1020, within 2.
        assertTrue(scaled + " against " + width, Math.abs(scaled - 20 - 2 * (width - 20)) <= 2);
        press("stepf", 5);
        // Step 5 is where the remote cluster's node first shows in the shadow colour, now orange.
        assertEquals("orange", attr(panel(0).getGraph(), TRIVIAL, "color"));
    }

    @Test
    public void noArgumentsPrintsTheUsageLineAndExits1() throws Exception
    {
        // A separate JVM, so System.exit ends that process and not the test runner.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), Visualization.class.getName()).start();
        BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        assertEquals("usage: Visualization <log file> [<log file>]", err.readLine());
        assertEquals(1, p.waitFor());
    }
}
