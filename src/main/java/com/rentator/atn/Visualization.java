/*
 * Reads settings, builds one or two graph panels with a control panel and a progress panel, has a
 * parser class named in the settings turn the logs into updates, and turns those updates into
 * playback steps. A PlayBackController then holds the step list. The control panel notifies it of
 * commands, and it notifies every graph panel and the progress panel. Settings must load before
 * any panel exists, since panels, controls, title and size all read them.
 */
package com.rentator.atn;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Replays one or two negotiation logs as trust target graphs, one panel per party.
 */
public class Visualization extends JFrame implements VisualizationConstants
{
    /**
     * One settings table shared by every panel, the control panel and the controller; each lookup
     * supplies its own default.
     */
    private Properties _properties;
    /**
     * One entry per log, indexed by the side number the parser gives each update, so a side must
     * be 0 or, with two logs, 1.
     */
    private VisualizationPanel[] _panels;
    private ControlPanel _controls;
    private ProgressPanel _progressPanel;

    /**
     * A null right log gives a one-panel window.
     */
    public Visualization(String left, String right)
    {
        // The panels exist before parsing: the parser sets their names and policies as it reads.
        loadProperties();
        initVisualization(right != null);
        List panelUpdates = buildPlayBack(parseUpdates(left, right));

        // The controller gets only the steps that survived buildPlayBack, so the progress maximum
        // counts visible changes, not raw log updates.
        PlayBackController controller = new PlayBackController(panelUpdates, _properties);
        _progressPanel.setMax(panelUpdates.size());
        // Commands flow control panel to controller, then the controller's notifications reach the
        // panels and the progress bar.
        _controls.addObserver(controller);
        for (int i = 0; i < _panels.length; i++)
            controller.addObserver(_panels[i]);
        controller.addObserver(_progressPanel);

        // The window appears only after all observers are wired, so the first button press already
        // reaches a connected controller.
        show();
    }

    private void initVisualization(boolean twoSides)
    {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole process with status 0.
                System.exit(0);
            }
        });

        JPanel windowPanel = new JPanel();
        windowPanel.setLayout(new BoxLayout(windowPanel, BoxLayout.X_AXIS));

        // Length 1 or 2, matching whether a right log was given.
        _panels = new VisualizationPanel[twoSides ? 2 : 1];
        _panels[0] = new VisualizationPanel(LEFT_SIDE, _properties);
        windowPanel.add(_panels[0]);
        if (twoSides)
        {
            _panels[1] = new VisualizationPanel(RIGHT_SIDE, _properties);
            windowPanel.add(Box.createHorizontalStrut(10));
            windowPanel.add(_panels[1]);
        }

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(_controls = new ControlPanel(_properties, this));
        bottomPanel.add(_progressPanel = new ProgressPanel());

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(windowPanel);
        contentPane.add(bottomPanel);

        setTitle(_properties.getProperty(WINDOW_TITLE_PROP, WINDOW_TITLE_DEFAULT));
        // A non-numeric width or height setting makes parseInt throw, and the exception leaves the
        // constructor.
        setSize(
            Integer.parseInt(_properties.getProperty(WINDOW_WIDTH_PROP, WINDOW_WIDTH_DEFAULT)),
            Integer.parseInt(_properties.getProperty(WINDOW_HEIGHT_PROP, WINDOW_HEIGHT_DEFAULT)));
    }

    /**
     * The parser class is loaded by name and built through its no-argument constructor; a class
     * that isn't a LogParser fails the cast.
     */
    private List parseUpdates(String left, String right)
    {
        try
        {
            LogParser parser = (LogParser)Class.forName(
                _properties.getProperty(PARSER_PROP, PARSER_DEFAULT)).newInstance();
            // The parser receives this window so it can call setName and setPolicies while
            // reading.
            return parser.parse(this, left, right);
        }
        catch (ReflectiveOperationException ex)
        {
            // Reflection failures are rethrown unchecked, so the constructor declares no
            // exceptions.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Lays out each panel's graph, then turns every update into the PanelUpdate that shows it,
     * dropping those that change nothing, and hides the graphs for playback to start empty.
     */
    private List buildPlayBack(List updates)
    {
        for (int i = 0; i < _panels.length; i++)
        {
            // Each panel's initialize returns a filtered list that the next panel filters in turn,
            // and reset then receives that filtered list.
            updates = _panels[i].initialize(updates);
            _panels[i].reset(updates);
        }

        List panelUpdates = new ArrayList();
        for (Iterator i = updates.iterator(); i.hasNext(); )
        {
            Update u = (Update)i.next();
            // apply runs on the live panel in log order, so each step is computed from the graph
            // as the earlier steps left it.
            PanelUpdate pu = _panels[u.getSide()].apply(u);
            if (!pu.isEmpty())
                panelUpdates.add(pu);
        }

        for (int i = 0; i < _panels.length; i++)
            _panels[i].hideGraph();
        return panelUpdates;
    }

    public void setName(String name, int side)
    {
        _panels[side].setName(name);
    }

    /**
     * Parser callback: lists the given side's policies in its credential panel.
     */
    public void setPolicies(Collection policies, int side)
    {
        // tab 2 is Policies
        _panels[side].addCredentials(policies, 2);
    }

    /**
     * One control sets the choice for both sides at once.
     */
    public void setAutoRaise(boolean b)
    {
        for (int i = 0; i < _panels.length; i++)
            _panels[i].setAutoRaise(b);
    }

    /**
     * The file name comes from a system property, so a test or launcher can point at other
     * settings before construction.
     */
    private void loadProperties()
    {
        // A missing or unreadable file leaves the table empty, and every lookup takes its default.
        File file = new File(System.getProperty(CONFIG_FILE_PROP, CONFIG_FILE_DEFAULT));
        _properties = new Properties();
        if (file.exists())
        {
            try (FileInputStream in = new FileInputStream(file))
            {
                _properties.load(in);
            }
            catch (Exception e)
            {
                // fall back to the built-in defaults
            }
        }
    }

    public static void main(String[] args)
    {
        // One argument opens one panel, two open two; any other count prints the usage line and
        // exits with status 1.
        if (args.length == 1)
            new Visualization(args[0], null);
        else if (args.length == 2)
            new Visualization(args[0], args[1]);
        else
        {
            System.err.println("usage: Visualization <log file> [<log file>]");
            System.exit(1);
        }
    }
}
