/*
 * Opens the ATNVisualizer demo on left.log, and on right.log too, then drives it through its
 * buttons and reads node attributes back from each side's Grappa graph. Each test keeps its window
 * in _vis, and close disposes that window after the test. The graph method reaches the private
 * _sides array and each panel's getGraph by reflection, so renaming either one breaks every graph
 * lookup. The first test also starts main in a second JVM to check its usage line and its exit
 * status.
 */
package com.rentator.atn.vis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import att.grappa.Graph;
import att.grappa.GrappaPanel;

import com.rentator.atn.Components;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the built-in demo, run through ATNVisualizer as its main builds it.
 */
public class ATNVisualizerTest
{
    /**
     * findNodeByName returns null for any other spelling, and the asserts then fail with a
     * NullPointerException rather than a mismatch.
     */
    private static final String ROOT = "MedSup: MedSup.discount <- Alice";

    private ATNVisualizer _vis;

    @After
    public void close()
    {
        if (_vis != null) _vis.dispose();
    }

    /** The graph of one side panel; the demo keeps its panels private. */
    private Graph graph(int side) throws Exception
    {
        Field sides = ATNVisualizer.class.getDeclaredField("_sides");
        sides.setAccessible(true);
        Object panel = ((Object[])sides.get(_vis))[side];
        Method getGraph = panel.getClass().getMethod("getGraph");
        // getMethod finds the public getGraph, but invoke still needs setAccessible when the
        // panel's own class is not public.
        getGraph.setAccessible(true);
        return (Graph)getGraph.invoke(panel);
    }

    private void press(String command, int times) throws Exception
    {
        Components.click(Components.button(_vis, command), times);
    }

    @Test
    public void opensOneOrTwoSidesLaidOutByDotAndRefusesOtherCounts() throws Exception
    {
        _vis = new ATNVisualizer("left.log", null);
        assertEquals(1, Components.all(_vis, GrappaPanel.class).size());
        // The pos values come from dot's layout, so a value on every node shows that the layout
        // ran for the left side.
        for (Enumeration e = graph(0).nodeElements(); e.hasMoreElements(); )
            assertNotNull(((att.grappa.Node)e.nextElement()).getAttributeValue("pos"));
        _vis.dispose();

        _vis = new ATNVisualizer("left.log", "right.log");
        assertEquals(2, Components.all(_vis, GrappaPanel.class).size());
        assertNotNull(graph(1).findNodeByName("MedSup: Alice <- Alice").getAttributeValue("pos"));

        // main runs in a separate JVM with this class path, so its exit status can be read without
        // ending the test run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), ATNVisualizer.class.getName(), "a", "b", "c").start();
        BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        // Three arguments are more than main accepts, and the usage must be the first line written
        // to standard error.
        assertEquals("usage: ATNVisualizer <log file> [<log file>]", err.readLine());
        assertEquals(1, p.waitFor());
    }

    @Test
    public void playsBackStylesNodesAndShowsEachMessageWhileItsChangesPlay() throws Exception
    {
        _vis = new ATNVisualizer("left.log", null);
        JTextArea message = Components.first(_vis, JTextArea.class);
        final JProgressBar progress = Components.first(_vis, JProgressBar.class);

        press("stepf", 1);
        assertEquals("solid", graph(0).findNodeByName(ROOT).getAttributeValue("style"));
        assertEquals("red", graph(0).findNodeByName(ROOT).getAttributeValue("color"));
        press("stepf", 4);
        assertTrue(message.getText().startsWith("<Message>"));
        assertEquals(5, progress.getValue());
        press("stepb", 1);
        assertEquals(5, progress.getValue());

        press("ff", 1);
        assertEquals("darkgreen", graph(0).findNodeByName(ROOT).getAttributeValue("color"));
        assertEquals("", message.getText());
        press("rewind", 1);
        assertEquals("invis", graph(0).findNodeByName(ROOT).getAttributeValue("style"));

        // loop off: play runs to the last update and stops there
        press("loop", 1);
        // invokeAndWait sets the spinner on the Swing event thread and returns only once it is
        // set, so play reads the new value.
        SwingUtilities.invokeAndWait(() -> Components.first(_vis, javax.swing.JSpinner.class).setValue(0));
        press("play", 1);
        // One second is assumed to be enough for play to reach the last update; pause stops it
        // before the checks.
        Thread.sleep(1000);
        press("pause", 1);
        assertEquals("darkgreen", graph(0).findNodeByName(ROOT).getAttributeValue("color"));
        assertEquals(progress.getMaximum(), progress.getValue());
    }

    @Test
    public void handleButtonsResizeTheListGraphAndMessagePanels() throws Exception
    {
        _vis = new ATNVisualizer("left.log", null);
        JButton tall = null, thin = null;
        for (JButton b : Components.all(_vis, JButton.class))
        {
            // The two handles are told apart by their maximum size: width 10 for tall and height
            // 10 for thin. If several buttons match, the last one found is kept.
            if (b.getMaximumSize().width == 10) tall = b;
            if (b.getMaximumSize().height == 10) thin = b;
        }
        // A JTextArea inside a JScrollPane has the viewport as its parent and the scroll pane
        // above that, so the third parent is the message panel.
        JPanel message = (JPanel)Components.first(_vis, JTextArea.class).getParent().getParent().getParent();

        Components.click(tall, 2);
        assertEquals(0, Components.first(_vis, GrappaPanel.class).getParent().getParent().getParent()
            .getMaximumSize().width);
        Components.click(thin, 2);
        assertEquals(0, message.getMaximumSize().height);
        Components.click(thin, 1);
        assertEquals(150, message.getMinimumSize().height);
    }
}
