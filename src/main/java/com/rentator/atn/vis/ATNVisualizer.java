/*
 * Builds a Swing window that replays a fixed, scripted sequence of trust negotiation steps on one
 * or two side panels, each holding a Grappa graph laid out once by the dot program. The
 * constructor loads properties first, then builds the panels, then lets parseUpdates record an
 * ordered list of Update objects, then wires ControlPanel to PlayBackManager and PlayBackManager
 * to ProgressPanel. Each Update constructor adds its node or edge to the graph in hidden form, so
 * the complete graph exists before layout and each execute only restyles elements or changes the
 * message text. PlayBackManager turns the list into an array and runs the updates in order, driven
 * by button, spinner and check box events. After each step it reports how many updates have run,
 * and rewind hides every element again.
 */
package com.rentator.atn.vis;

import att.grappa.Attribute;
import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaConstants;
import att.grappa.GrappaPanel;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Parser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the two constant interfaces so the property keys, their defaults and the attribute
 * tables can be used without qualification.
 */
public class ATNVisualizer extends JFrame implements ATNVisualizerConstants, GrappaConstants {

  /**
   * Filled once by loadProperties before any other setup; when the file is missing or unreadable
   * it stays empty, so every lookup falls back to the default given at the call.
   */
  private Properties _properties;   // all configurable properties

  /**
   * Slot 0 is always built; slot 1 stays null in single-file mode, and every later use of it
   * checks for null first.
   */
  private SidePanel[] _sides;
  /**
   * Playback order is the insertion order; PlayBackManager copies it to an array once, so anything
   * added after that is never played.
   */
  private Collection _updates;

  /**
   * Source of user events; PlayBackManager observes it.
   */
  private ControlPanel _controls;
  /**
   * Observer of PlayBackManager, showing the count of executed updates.
   */
  private ProgressPanel _progressPanel;

  /**
   * Owns the playback position and the play thread.
   */
  private PlayBackManager _playBackManager;

  public ATNVisualizer(String fileOne, String fileTwo) {
    // Must run first, because panel construction, window sizing and PlayBackManager all read
    // _properties.
    loadProperties();
    initATNVisualizer(fileOne, fileTwo);
    // Runs after the panels exist, because each Update binds to a SidePanel and adds elements to
    // its graph as it is built.
    parseUpdates(fileOne, fileTwo);

    // Created only after parseUpdates, since its constructor snapshots _updates and sets the
    // progress maximum from its size.
    _playBackManager = new PlayBackManager();
    // Completes the event chain: control events reach the manager, and the manager's index reports
    // reach the progress bar.
    _controls.addObserver(_playBackManager);
    _playBackManager.addObserver(_progressPanel);

    show();
  }

  /**
   * Lays out the side panels left to right above a bottom row of controls and progress; only
   * fileTwo is read here, and only to decide whether a second side exists.
   */
  private void initATNVisualizer(String fileOne, String fileTwo) {
    // F I R S T   L O G   F I L E

    // add window adapter
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole JVM, including a running play thread.
        System.exit(0);
      }
    });

    _sides = new SidePanel[2];
    _sides[0] = new SidePanel(0);
    // A null slot marks single-file mode; parseUpdates, clearAll and the second formatGraph call
    // all test for it.
    _sides[1] = null;

    JPanel windowPanel = new JPanel();
    windowPanel.setLayout(new BoxLayout(windowPanel, BoxLayout.X_AXIS));

    windowPanel.add(_sides[0]);



    // S E C O N D   L O G   F I L E


    if (fileTwo != null) {
      // The second side mirrors the first, with its graph on the left and its lists on the right.
      _sides[1] = new SidePanel(1);
      // A fixed 10-pixel gap separates the two sides.
      windowPanel.add(Box.createHorizontalStrut(10));
      windowPanel.add(_sides[1]);
    }


    // add control panel

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

    // The fields are assigned inside the add calls; the constructor reads both right after this
    // method returns.
    bottomPanel.add(_controls = new ControlPanel());
    bottomPanel.add(_progressPanel = new ProgressPanel());

    Container contentPane = getContentPane();
    // Stacks the sides above the bottom control row.
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    contentPane.add(windowPanel);
    contentPane.add(bottomPanel);

    // set window attributes (Title, Size, etc.)
    setTitle(_properties.getProperty(WINDOW_TITLE_PROP,
      WINDOW_TITLE_DEFAULT));
    // Width and height come from properties; a non-numeric value makes parseInt throw a
    // NumberFormatException, and construction fails.
    setSize(
      Integer.parseInt(_properties.getProperty(WINDOW_WIDTH_PROP, WINDOW_WIDTH_DEFAULT)),
      Integer.parseInt(_properties.getProperty(WINDOW_HEIGHT_PROP, WINDOW_HEIGHT_DEFAULT))
    );

    // render the GUI
    show();
  }

  /**
   * Builds the scripted step list; the file names are not read for content, so the sequence is the
   * same for any input. Steps for the two sides are interleaved in the order they should appear,
   * and each message block is bracketed by a MessageBeginUpdate and a MessageEndUpdate on the same
   * side.
   */
  private void parseUpdates(String fileOne, String fileTwo) {

    //**************************************************************************
    _updates = new ArrayList();
    //**************************************************************************


    //---------------------------------------------------------------------
    // S I D E   O N E

    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedSup.discount <- Alice",
      "StandardTarget",
      "False",
      "Opponent"));
    // After the panel, the arguments are node name, node type, satisfaction state and processing
    // state; the last three pick property prefixes in setNodeProperties, so "Verifier" selects
    // atnvis.node.processed.Verifier.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: ReliefNet.provisioner <- Alice",
      "StandardTarget",
      "False",
      "Verifier"));
    // An EdgeUpdate looks up both nodes by name in its constructor, so both must already have been
    // added by earlier NodeUpdates on the same side.
    _updates.add(new EdgeUpdate(_sides[0],
      "MedSup: MedSup.discount <- Alice",
      "MedSup: ReliefNet.provisioner <- Alice",
      "Implication"));
    // The constructor finds the existing node by name, so no duplicate is made; at playback this
    // step reapplies properties, and any attribute the new prefixes do not define keeps its
    // earlier value.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedSup.discount <- Alice",
      "StandardTarget",
      "False",
      "Verifier"));



    // S I D E   T W O

    if (_sides[1] != null) {
      // message received containing above 
      _updates.add(new MessageBeginUpdate(_sides[1], "<Message>\n" +
        "<NodeOp type=\"root\">\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>MedSup</Verifier>\n" +
        "\t<Target>MedSup.discount</Target>\n" +
        "\t<Subject>Alice</Subject>\n" +
        "</TrustTarget>\n" +
        "<ProcessingState>OpponentProcessed</ProcessingState>\n" +
        "</NodeOp>\n" +
        "<EdgeOp type=\"implication\" newChild=\"true\">\n" +
        "<Parent>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>MedSup</Verifier>\n" +
        "\t<Target>MedSup.discount</Target>\n" +
        "\t<Subject>Alice</Subject>\n" +
        "</TrustTarget>\n" +
        "</Parent>\n" +
        "<Child>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>MedSup</Verifier>\n" +
        "\t<Target>ReliefNet.provisioner</Target>\n" +
        "\t<Subject>Alice</Subject>\n" +
        "</TrustTarget>\n" +
        "</Child>\n" +
        "<ProcessingState>Verifier Processed</ProcessingState>\n" +
        "<Evidence count=\"1\">\n" +
        "<Credential  definedRole=\"MedSup.discount\" subject=\"ReliefNet.provisioner\"/>\n" +
        "</Evidence>\n" +
        "</EdgeOp>\n" +
        "<NodeOp>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>MedSup</Verifier>\n" +
        "\t<Target>MedSup.discount</Target>\n" +
        "\t<Subject>Alice</Subject>\n" +
        "</TrustTarget>\n" +
        "<ProcessingState>Verifier Processed</ProcessingState>\n" +
        "</NodeOp>\n" +
        "</Message>"
        ));


      // Side two repeats side one's first four steps while its message panel shows the text set by
      // the preceding MessageBeginUpdate.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedSup.discount <- Alice",
        "StandardTarget",
        "False",
        "Opponent"));
      // Same name as on side one, but a separate node, because each side has its own Graph.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: ReliefNet.provisioner <- Alice",
        "StandardTarget",
        "False",
        "Verifier"));
      // The fourth argument selects the prefix atnvis.edge.Implication. in setEdgeProperties.
      _updates.add(new EdgeUpdate(_sides[1],
        "MedSup: MedSup.discount <- Alice",
        "MedSup: ReliefNet.provisioner <- Alice",
        "Implication"));
      // Second state change for the same node; no new node is created.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedSup.discount <- Alice",
        "StandardTarget",
        "False",
        "Verifier"));




      // message sent containing above
      _updates.add(new MessageEndUpdate(_sides[1]));


      //  ReliefNet.provisioner <- Alice ==> purchasingA
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedixFund.purchasingA <- Alice",
        "StandardTarget",
        "False",
        "Verifier"));

      // The three-argument form leaves _type null, so string concatenation builds the prefix
      // atnvis.edge.null., and only default edge properties plus any defined under that prefix are
      // applied.
      _updates.add(new EdgeUpdate(_sides[1],
        "MedSup: ReliefNet.provisioner <- Alice",
        "MedSup: MedixFund.purchasingA <- Alice"));

      // Reapplies properties to an existing node with a new processing state.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: ReliefNet.provisioner <- Alice",
        "StandardTarget",
        "False",
        "Opponent"));



      // Names are matched as whole strings, so a name with the parties in the other order is a
      // different node from those above.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: MedixFund.cPartner <- MedSup",
        "StandardTarget",
        "False",
        "Opponent"));

      // The edge runs from the first name (tail) to the second (head); getEdgeBetween matches only
      // that direction.
      _updates.add(new EdgeUpdate(_sides[1],
        "MedSup: MedixFund.purchasingA <- Alice",
        "Alice: MedixFund.cPartner <- MedSup"));



      // A new node for the next link in the chain, created hidden.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: ReliefNet.member <- MedSup",
        "StandardTarget",
        "False",
        "Verifier"));

      // Links the node added just above as child of the earlier node.
      _updates.add(new EdgeUpdate(_sides[1],
        "Alice: MedixFund.cPartner <- MedSup",
        "Alice: ReliefNet.member <- MedSup"));


      // Updates the parent node's processing state after its child is in place.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: MedixFund.cPartner <- MedSup",
        "StandardTarget",
        "False",
        "Verifier"));



    }

    // Outside the side-two block, so this message also appears in single-file mode; the steps
    // until the MessageEndUpdate replay on side one the changes side two made above.
    _updates.add(new MessageBeginUpdate(_sides[0], "<Message>\n" +
      "<EdgeOp type=\"implication\" newChild=\"true\">\n" +
      "<Parent>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>ReliefNet.provisioner</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "</Parent>\n" +
      "<Child>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>MedixFund.purchasingA</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "</Child>\n" +
      "<ProcessingState>Verifier Processed</ProcessingState>\n" +
      "<Evidence count=\"1\">\n" +
      "<Credential  definedRole=\"ReliefNet.provisioner\" subject=\"MedixFund.purchasingA\"/>\n" +
      "</Evidence>\n" +
      "</EdgeOp>\n" +
      "<NodeOp>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>ReliefNet.provisioner</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "<ProcessingState>OpponentProcessed</ProcessingState>\n" +
      "</NodeOp>\n" +
      "<EdgeOp type=\"control\" newChild=\"true\">\n" +
      "<Parent>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>MedixFund.purchasingA</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "</Parent>\n" +
      "<Child>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>Alice</Verifier>\n" +
      "\t<Target>MedixFund.cPartner</Target>\n" +
      "\t<Subject>MedSup</Subject>\n" +
      "</TrustTarget>\n" +
      "</Child>\n" +
      "<ProcessingState>OpponentProcessed</ProcessingState>\n" +
      "</EdgeOp>\n" +
      "<EdgeOp type=\"implication\" newChild=\"true\">\n" +
      "<Parent>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>Alice</Verifier>\n" +
      "\t<Target>MedixFund.cPartner</Target>\n" +
      "\t<Subject>MedSup</Subject>\n" +
      "</TrustTarget>\n" +
      "</Parent>\n" +
      "<Child>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>Alice</Verifier>\n" +
      "\t<Target>ReliefNet.member</Target>\n" +
      "\t<Subject>MedSup</Subject>\n" +
      "</TrustTarget>\n" +
      "</Child>\n" +
      "<ProcessingState>Verifier Processed</ProcessingState>\n" +
      "<Evidence count=\"1\">\n" +
      "<Credential  definedRole=\"MedixFund.cPartner\" subject=\"ReliefNet.member\"/>\n" +
      "</Evidence>\n" +
      "</EdgeOp>\n" +
      "<NodeOp>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>Alice</Verifier>\n" +
      "\t<Target>MedixFund.cPartner</Target>\n" +
      "\t<Subject>MedSup</Subject>\n" +
      "</TrustTarget>\n" +
      "<ProcessingState>Verifier Processed</ProcessingState>\n" +
      "</NodeOp>\n" +
      "</Message>"));


    // Side one's copy of the node that side two added earlier.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedixFund.purchasingA <- Alice",
      "StandardTarget",
      "False",
      "Verifier"));


    // Parent and child are both created by now on side one, as the EdgeUpdate constructor
    // requires.
    _updates.add(new EdgeUpdate(_sides[0],
      "MedSup: ReliefNet.provisioner <- Alice",
      "MedSup: MedixFund.purchasingA <- Alice"));

    // Same node, new processing state.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: ReliefNet.provisioner <- Alice",
      "StandardTarget",
      "False",
      "Opponent"));



    // New node, created hidden.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: MedixFund.cPartner <- MedSup",
      "StandardTarget",
      "False",
      "Opponent"));

    // Links the two nodes just above.
    _updates.add(new EdgeUpdate(_sides[0],
      "MedSup: MedixFund.purchasingA <- Alice",
      "Alice: MedixFund.cPartner <- MedSup"));



    // New child node, created hidden.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: ReliefNet.member <- MedSup",
      "StandardTarget",
      "False",
      "Verifier"));

    // Child edge under the node added at the step before it.
    _updates.add(new EdgeUpdate(_sides[0],
      "Alice: MedixFund.cPartner <- MedSup",
      "Alice: ReliefNet.member <- MedSup"));


    // Final state change inside this message block.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: MedixFund.cPartner <- MedSup",
      "StandardTarget",
      "False",
      "Verifier"));


    // Sets the side's message text to an empty string, closing the block begun at the matching
    // MessageBeginUpdate.
    _updates.add(new MessageEndUpdate(_sides[0]));





    // Satisfaction "True" and processing "Fully" select atnvis.node.satisfied.True. and
    // atnvis.node.processed.Fully.; the satisfied prefix is applied last, so its values win where
    // both define the same key.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: MedSup <- MedSup",
      "StandardTarget",
      "True",
      "Fully"));

    // Links a satisfied node beneath an existing one on side one.
    _updates.add(new EdgeUpdate(_sides[0],
      "Alice: ReliefNet.member <- MedSup",
      "Alice: MedSup <- MedSup"));

    // Marks the parent as satisfied as well.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: ReliefNet.member <- MedSup",
      "StandardTarget",
      "True",
      "Verifier"));

    // Satisfaction passes up to the next ancestor.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: MedixFund.cPartner <- MedSup",
      "StandardTarget",
      "True",
      "Fully"));

    // Last state change for this node on side one in this phase.
    _updates.add(new NodeUpdate(_sides[0],
      "Alice: ReliefNet.member <- MedSup",
      "StandardTarget",
      "True",
      "Opponent"));


    // Skipped in single-file mode, so the step count, and with it the progress maximum, differs
    // between one and two files.
    if (_sides[1] != null) {
      // Message for side two carrying the satisfied result.
      _updates.add(new MessageBeginUpdate(_sides[1], "<Message>\n" +
        "<EdgeOp type=\"implication\" newChild=\"true\">\n" +
        "<Parent>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>Alice</Verifier>\n" +
        "\t<Target>ReliefNet.member</Target>\n" +
        "\t<Subject>MedSup</Subject>\n" +
        "</TrustTarget>\n" +
        "</Parent>\n" +
        "<Child>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>Alice</Verifier>\n" +
        "\t<Target>MedSup</Target>\n" +
        "\t<Subject>MedSup</Subject>\n" +
        "</TrustTarget>\n" +
        "</Child>\n" +
        "<ProcessingState>Fully Processed</ProcessingState>\n" +
        "<Evidence count=\"1\">\n" +
        "<Credential  definedRole=\"ReliefNet.member\" subject=\"MedSup\"/>\n" +
        "</Evidence>\n" +
        "</EdgeOp>\n" +
        "<NodeOp>\n" +
        "<TrustTarget>\n" +
        "\t<Verifier>Alice</Verifier>\n" +
        "\t<Target>ReliefNet.member</Target>\n" +
        "\t<Subject>MedSup</Subject>\n" +
        "</TrustTarget>\n" +
        "<ProcessingState>OpponentProcessed</ProcessingState>\n" +
        "</NodeOp>\n" +
        "</Message>"));


      // Side two mirrors the satisfied node added on side one.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: MedSup <- MedSup",
        "StandardTarget",
        "True",
        "Fully"));

      // Edge between nodes that already exist on side two.
      _updates.add(new EdgeUpdate(_sides[1],
        "Alice: ReliefNet.member <- MedSup",
        "Alice: MedSup <- MedSup"));
      // Marks the parent satisfied on side two.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: ReliefNet.member <- MedSup",
        "StandardTarget",
        "True",
        "Verifier"));




      // Next ancestor becomes satisfied.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: MedixFund.cPartner <- MedSup",
        "StandardTarget",
        "True",
        "Fully"));

      // Same node as two steps up, with a different processing state.
      _updates.add(new NodeUpdate(_sides[1],
        "Alice: ReliefNet.member <- MedSup",
        "StandardTarget",
        "True",
        "Opponent"));



      // Clears side two's message text.
      _updates.add(new MessageEndUpdate(_sides[1]));

      // A new satisfied node, created hidden and shown at this step.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: Alice <- Alice",
        "StandardTarget",
        "True",
        "Fully"));

      // Links the node added just above under an existing node.
      _updates.add(new EdgeUpdate(_sides[1],
        "MedSup: MedixFund.purchasingA <- Alice",
        "MedSup: Alice <- Alice"));
      // Parent marked satisfied.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedixFund.purchasingA <- Alice",
        "StandardTarget",
        "True",
        "Verifier"));

      // Satisfaction moves up the chain one node at a time.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: ReliefNet.provisioner <- Alice",
        "StandardTarget",
        "True",
        "Fully"));

      // Reaches the first node created on this side.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedSup.discount <- Alice",
        "StandardTarget",
        "True",
        "Fully"));

      // Last step for side two.
      _updates.add(new NodeUpdate(_sides[1],
        "MedSup: MedixFund.purchasingA <- Alice",
        "StandardTarget",
        "True",
        "Opponent"));



    }

    // Final message for side one.
    _updates.add(new MessageBeginUpdate(_sides[0], "<Message>\n" +
      "<EdgeOp type=\"implication\" newChild=\"true\">\n" +
      "<Parent>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>MedixFund.purchasingA</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "</Parent>\n" +
      "<Child>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>Alice</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "</Child>\n" +
      "<ProcessingState>Fully Processed</ProcessingState>\n" +
      "</EdgeOp>\n" +
      "<NodeOp>\n" +
      "<TrustTarget>\n" +
      "\t<Verifier>MedSup</Verifier>\n" +
      "\t<Target>MedixFund.purchasingA</Target>\n" +
      "\t<Subject>Alice</Subject>\n" +
      "</TrustTarget>\n" +
      "<ProcessingState>OpponentProcessed</ProcessingState>\n" +
      "</NodeOp>\n" +
      "</Message>"));



    // Side one's copy of the satisfied node from side two.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: Alice <- Alice",
      "StandardTarget",
      "True",
      "Fully"));

    // Edge between existing nodes on side one.
    _updates.add(new EdgeUpdate(_sides[0],
      "MedSup: MedixFund.purchasingA <- Alice",
      "MedSup: Alice <- Alice"));
    // Parent marked satisfied.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedixFund.purchasingA <- Alice",
      "StandardTarget",
      "True",
      "Verifier"));

    // Satisfaction moves up the chain.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: ReliefNet.provisioner <- Alice",
      "StandardTarget",
      "True",
      "Fully"));

    // Reaches the first node created on this side.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedSup.discount <- Alice",
      "StandardTarget",
      "True",
      "Fully"));

    // Last node state change in the script.
    _updates.add(new NodeUpdate(_sides[0],
      "MedSup: MedixFund.purchasingA <- Alice",
      "StandardTarget",
      "True",
      "Opponent"));

    // Clears side one's message; this is the last step in the list.
    _updates.add(new MessageEndUpdate(_sides[0]));


    // lay out the graphs with dot
    formatGraph(_sides[0].getGraph());

    // Layout runs only after every Update is built, so the hidden elements also get positions, and
    // revealing them during playback needs no new layout.
    if (_sides[1] != null) formatGraph(_sides[1].getGraph());
  }

  /**
   * Hides every node and edge instead of removing them, so later updates still find them by name.
   */
  private void hideGraph(Graph graph) {
    Enumeration en = graph.nodeElements();
    Enumeration ee = graph.edgeElements();

    while (en.hasMoreElements()) setInvis((Node) en.nextElement());

    while (ee.hasMoreElements()) setInvis((Edge) ee.nextElement());

    // Lets the graph pick up the style changes before repainting.
    graph.resync();
    graph.repaint();
  }

  /**
   * Called once per side from parseUpdates; nothing runs layout again during playback.
   */
  private void formatGraph(Graph g) {
    Process p = null;

    try {
      // Requires the Graphviz dot executable on the PATH. Any failure is only printed, and the
      // graph is left without layout positions. The process is destroyed once the graph has been
      // filtered through it, or the filter has failed.
      p = Runtime.getRuntime().exec("dot");
      GrappaSupport.filterGraph(g, p);
      g.repaint();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs on success or failure, so no dot process is left behind.
      if (p != null) p.destroy();
    }
  }

  /**
   * For each index i it reads key nPrefix + NODE_ATTRS_PROP[i] and, if the key is set, writes
   * attribute NODE_ATTRS[i], as an Integer when NODE_ATTRS_INT[i] is true; all three arrays are
   * indexed in parallel up to NODE_ATTRS.length. Missing keys leave the attribute unchanged.
   */
  private void setNodeProps(Node n, String nPrefix) {
    String val;

    for (int i = 0; i < NODE_ATTRS.length; i++) {
      val = _properties.getProperty(nPrefix + NODE_ATTRS_PROP[i]);
      if (val != null) {
        // Echoes each applied key and value to standard output.
        System.out.print(nPrefix + NODE_ATTRS_PROP[i]);
        System.out.println(":" + val);
        if (NODE_ATTRS_INT[i]) {
          // A non-numeric value in an integer slot makes the Integer constructor throw a
          // NumberFormatException.
          n.setAttribute(
            new Attribute(
              1,
              NODE_ATTRS[i],
              new Integer(val)));
        } else {
          n.setAttribute(new Attribute(1, NODE_ATTRS[i], val));
        }

      }
    }
  }

  /**
   * Same parallel-array lookup as setNodeProps, but for edges, and without printing.
   */
  private void setEdgeProps(Edge e, String ePrefix) {
    String val;

    for (int i = 0; i < EDGE_ATTRS.length; i++) {
      val = _properties.getProperty(ePrefix + EDGE_ATTRS_PROP[i]);
      if (val != null) {
        // A non-numeric value here throws a NumberFormatException.
        if (EDGE_ATTRS_INT[i])
          e.setAttribute(
            EDGE_ATTRS[i],
            new Integer(val));
        else
          e.setAttribute(EDGE_ATTRS[i], val);
      }
    }
  }

  /**
   * Applies four prefix layers in order, and later layers overwrite earlier ones: default, then
   * type, then processing, then satisfaction; with "Verifier" and "True", a key defined under both
   * processed.Verifier. and satisfied.True. ends with the satisfied value.
   */
  private void setNodeProperties(Node n, String nodeType, String satStat, String procStat) {
    setNodeProps(n, DEFAULT_NODE);
    setNodeProps(n, "atnvis.node." + nodeType + ".");
    setNodeProps(n, "atnvis.node.processed." + procStat + ".");
    setNodeProps(n, "atnvis.node.satisfied." + satStat + ".");
  }

  /**
   * Default layer first, then the type layer; a null type gives the prefix atnvis.edge.null.
   */
  private void setEdgeProperties(Edge e, String edgeType) {
    setEdgeProps(e, DEFAULT_EDGE);
    setEdgeProps(e, "atnvis.edge." + edgeType + ".");
  }

  private void setSolid(Element e) {
    e.setAttribute("fontstyle", "normal");
    e.setAttribute("style", "filled");
    e.setAttribute("color", ".5,.5,.5");

    if (e instanceof Node) {
      e.setDefaultAttribute("peripheries", new Integer(2));
    }
  }

  private void setBold(Element e) {
    e.setAttribute("fontstyle", "bold");
    e.setAttribute("style", "bold");
  }

  /**
   * Replaces the whole style with invis, so an element shows again only when a later property
   * layer writes a style value.
   */
  private void setInvis(Element e) {
    e.setAttribute("fontstyle", "normal");
    e.setAttribute("style", "invis");
  }

  /**
   * The config path comes from a JVM system property with a default; a missing file, or any error
   * while loading, leaves _properties empty.
   */
  private void loadProperties() {
    String f;
    File file;

    f = System.getProperty(CONFIG_FILE_PROP, CONFIG_FILE_DEFAULT);
    file = new File(f);

    // init properties
    _properties = new Properties();

    if (file.exists()) {
      // Try-with-resources closes the stream even when load throws.
      try (FileInputStream in = new FileInputStream(file)) {
        _properties.load(in);
      } catch (Exception e) {
        // fall back to the built-in defaults
      }
    }
  }

  /**
   * One negotiation side: lists, graph and message areas, with two handle buttons that collapse or
   * restore the lists against the graph and against the message area. Side 0 puts the lists left
   * of the graph, and side 1 mirrors that.
   */
  private class SidePanel extends JPanel {
    GrappaPanel _grappaPanel;
    Graph _graph;
    JPanel _listPanel,
      _messagePanel,
      _graphPanel,
      _tallPanel,
      _thinPanel,
      _top,
      _complete;
    /**
     * 0 or 1; decides the left and right order of the lists and graph, and the graph's name.
     */
    int _side;

    public Graph getGraph() {
      return _graph;
    }

    public SidePanel(int side) {
      _side = side;

      // prepare the tall handle bar
      _tallPanel = new JPanel();
      _tallPanel.setLayout(new BoxLayout(_tallPanel, BoxLayout.Y_AXIS));
      JButton tallHandle = new JButton();
      tallHandle.setMaximumSize(new Dimension(10, 2000));
      tallHandle.setPreferredSize(new Dimension(10, 2000));
      tallHandle.setMinimumSize(new Dimension(10, 0));
      // The toggle starts with up false, so the first click only restores default sizes and sets
      // up to true; the second click collapses the component on the right, which is the graph on
      // side 0 and the lists on side 1.
      tallHandle.addActionListener(
        new ActionListener() {
          boolean up = false;

          public void actionPerformed(ActionEvent e) {
            JComponent left, right;

            // Matches the order used when _top is filled below.
            if (_side == 0) {
              left = _listPanel;
              right = _graphPanel;
            } else {
              left = _graphPanel;
              right = _listPanel;
            }
            if (up) {
              // hide the right component, stretch the left

              left.setMaximumSize(new Dimension(2000, 2000));
              left.setMinimumSize(new Dimension(0, 0));

              left.setPreferredSize(new Dimension(0, 0));
              left.setSize(new Dimension(0, 0));

              right.setMaximumSize(new Dimension(0, 0));
              right.setMinimumSize(new Dimension(0, 0));
              right.setPreferredSize(new Dimension(0, 0));
              right.setSize(new Dimension(0, 0));
              up = false;
            } else {
              // unhide the panel

              _listPanel.setMaximumSize(new Dimension(150, 2000));
              _listPanel.setPreferredSize(new Dimension(150, 2000));
              _listPanel.setMinimumSize(new Dimension(150, 0));

              _graphPanel.setMaximumSize(new Dimension(2000, 2000));
              _graphPanel.setMinimumSize(new Dimension(0, 0));
              up = true;
            }
          }
        });
      _tallPanel.add(tallHandle);

      // prepare the thin handle bar
      _thinPanel = new JPanel();
      _thinPanel.setLayout(new BoxLayout(_thinPanel, BoxLayout.X_AXIS));
      JButton thinHandle = new JButton();
      thinHandle.setMaximumSize(new Dimension(2000, 10));
      thinHandle.setPreferredSize(new Dimension(2000, 10));
      thinHandle.setMinimumSize(new Dimension(0, 10));
      // The same two-state toggle as the tall handle, but vertical: the first click restores a
      // 150-pixel message area, and the next one collapses it and stretches the lists.
      thinHandle.addActionListener(
        new ActionListener() {
          boolean up = false;

          public void actionPerformed(ActionEvent e) {
            if (up) {
              // hide the message panel, stretch the list panel

              _listPanel.setMaximumSize(new Dimension(2000, 2000));
              _listPanel.setMinimumSize(new Dimension(0, 0));

              _listPanel.setPreferredSize(new Dimension(0, 0));
              _listPanel.setSize(new Dimension(0, 0));

              _messagePanel.setMaximumSize(new Dimension(0, 0));
              _messagePanel.setMinimumSize(new Dimension(0, 0));
              _messagePanel.setPreferredSize(new Dimension(0, 0));
              _messagePanel.setSize(new Dimension(0, 0));
              up = false;
            } else {
              // unhide the panel

              _listPanel.setMaximumSize(new Dimension(2000, 2000));
              _listPanel.setPreferredSize(new Dimension(2000, 2000));
              _listPanel.setMinimumSize(new Dimension(0, 0));

              _messagePanel.setMaximumSize(new Dimension(2000, 150));
              _messagePanel.setMinimumSize(new Dimension(0, 150));
              up = true;
              // Forces the parent to lay out again so the restored sizes take effect.
              thinHandle.getParent().validate();
            }
          }
        });
      _thinPanel.add(thinHandle);

      // set everything up
      _listPanel = new ListPanel();
      _messagePanel = new MessagePanel();
      _graphPanel = new JPanel(new BorderLayout());
      setPanelBorder(_graphPanel, "Trust Negotiation Graph");
      // The list column is fixed at 150 pixels wide and can stretch only in height.
      _listPanel.setMaximumSize(new Dimension(150, 2000));
      _listPanel.setPreferredSize(new Dimension(150, 2000));
      _listPanel.setMinimumSize(new Dimension(150, 0));

      // The message area is fixed at 150 pixels high.
      _messagePanel.setMaximumSize(new Dimension(2000, 150));
      _messagePanel.setPreferredSize(new Dimension(2000, 150));
      _messagePanel.setMinimumSize(new Dimension(0, 150));

      _top = new JPanel();
      _top.setLayout(new BoxLayout(_top, BoxLayout.X_AXIS));
      if (_side == 0) {
        _top.add(_listPanel);
        _top.add(_tallPanel);
        _top.add(_graphPanel);
      } else {
        _top.add(_graphPanel);
        _top.add(_tallPanel);
        _top.add(_listPanel);
      }

      _complete = new JPanel();
      _complete.setLayout(new BoxLayout(_complete, BoxLayout.Y_AXIS));
      _complete.add(_top);
      _complete.add(_thinPanel);
      _complete.add(_messagePanel);

      // add grappa panel
      _graph = new Graph("Trust Negotiation Graph: " + _side);
      _grappaPanel = new GrappaPanel(_graph);
      // Keeps the graph at natural scale; the surrounding scroll pane handles graphs larger than
      // the view.
      _grappaPanel.setScaleToFit(false);

      JScrollPane gScrollPane = new JScrollPane();
      gScrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
      gScrollPane.getViewport().setBackground(Color.white);
      gScrollPane.setViewportView(_grappaPanel);
      _graphPanel.add(gScrollPane, BorderLayout.CENTER);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(_complete);
    }

    /**
     * The cast holds because the constructor always assigns a MessagePanel to _messagePanel.
     */
    public void setMessage(String msg) {
      ((MessagePanel) _messagePanel).setMessage(msg);
    }

  }

  /**
   * Sends every control event through one observable: buttons send their action command string,
   * the loop box sends a Boolean, and the spinner sends itself. PlayBackManager tells them apart
   * by type.
   */
  private class ControlPanel extends JPanel implements ActionListener {
    JButton play, pause, stepForward, stepBack, rewind, fastForward, stop;
    InternalObservable _observable;

    public ControlPanel() {
      super();

      _observable = new InternalObservable();

      Class cl = getClass();
      play =
        new JButton(
        new ImageIcon(cl.getResource("/resources/Play24.gif"), "play"));
      play.setActionCommand("play");
      play.addActionListener(this);
      // Only pause starts disabled, since nothing plays at startup.
      play.setEnabled(true);

      pause =
        new JButton(
        new ImageIcon(cl.getResource("/resources/Pause24.gif"), "pause"));
      pause.setActionCommand("pause");
      pause.addActionListener(this);
      pause.setEnabled(false);

      stepForward =
        new JButton(
        new ImageIcon(
        cl.getResource("/resources/StepForward24.gif"),
        "step forward"));
      stepForward.setActionCommand("stepf");
      stepForward.addActionListener(this);
      stepForward.setEnabled(true);

      stepBack =
        new JButton(
        new ImageIcon(cl.getResource("/resources/StepBack24.gif"), "step back"));
      stepBack.setActionCommand("stepb");
      stepBack.addActionListener(this);
      stepBack.setEnabled(true);

      rewind =
        new JButton(new ImageIcon(cl.getResource("/resources/Rewind24.gif"), "rewind"));
      rewind.setActionCommand("rewind");
      rewind.addActionListener(this);
      rewind.setEnabled(true);

      fastForward =
        new JButton(
        new ImageIcon(cl.getResource("/resources/FastForward24.gif"), "fast forward"));
      fastForward.setActionCommand("ff");
      fastForward.addActionListener(this);
      fastForward.setEnabled(true);

      setStyle(play);
      setStyle(pause);
      setStyle(stepForward);
      setStyle(stepBack);
      setStyle(rewind);
      setStyle(fastForward);

      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(rewind);
      add(stepBack);
      add(play);
      add(pause);
      add(stepForward);
      add(fastForward);

      // create loop check box
      JCheckBox loop = new JCheckBox("loop", Boolean.parseBoolean(_properties.getProperty(LOOP_PROP, LOOP_DEFAULT)));
      // Sends true when checked and false when cleared.
      loop.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent i) {
          _observable.notify(new Boolean(i.getStateChange() == ItemEvent.SELECTED));
        }
      });

      // create delay spinner
      JSpinner delay = new JSpinner(new SpinnerNumberModel(Integer.parseInt(_properties.getProperty(DELAY_PROP, DELAY_DEFAULT)), 0, 5000, 100));
      JLabel delayLabel = new JLabel("delay (msec)");
      // The spinner runs 0 to 5000 in steps of 100 and starts at the configured delay; it sends
      // itself so the receiver reads the current value.
      delay.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          _observable.notify(e.getSource());
        }
      });

      // add the check box and delay spinner
      add(Box.createHorizontalStrut(10));
      add(loop);
      add(delay);
      add(Box.createHorizontalStrut(5));
      add(delayLabel);

      setPanelBorder(this, "Controls");
    }

    public void addObserver(Observer o) {
      _observable.addObserver(o);
    }

    private void setStyle(JButton b) {
      b.setMinimumSize(new Dimension(24, 24));
      b.setMaximumSize(new Dimension(24, 24));
      b.setPreferredSize(new Dimension(24, 24));
      b.setBorderPainted(false);
    }

    /**
     * Play disables every button except pause, and pause restores them; other commands leave the
     * buttons as they are. Each command is then forwarded to the observers.
     */
    public void actionPerformed(ActionEvent e) {
      String action = e.getActionCommand();
      if (action.equals("play")) {
        stepForward.setEnabled(false);
        stepBack.setEnabled(false);
        rewind.setEnabled(false);
        fastForward.setEnabled(false);
        play.setEnabled(false);
        pause.setEnabled(true);
      } else if (action.equals("pause")) {
        stepForward.setEnabled(true);
        stepBack.setEnabled(true);
        rewind.setEnabled(true);
        fastForward.setEnabled(true);
        play.setEnabled(true);
        pause.setEnabled(false);

      }
      _observable.notify(e.getActionCommand());
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so this pairs
     * the two calls.
     */
    private class InternalObservable extends Observable {
      public void notify(Object obj) {
        setChanged();
        notifyObservers(obj);
      }
    }

  }

  private class ListPanel extends JPanel implements Observer {
    public ListPanel() {
      super();

      JScrollPane opponentCreds = new JScrollPane(new JList());
      setPanelBorder(opponentCreds, "Opponent Creds.");

      JScrollPane verifierCreds = new JScrollPane(new JList());
      setPanelBorder(verifierCreds, "Verifier Creds.");

      JScrollPane acPolicies = new JScrollPane(new JList());
      setPanelBorder(acPolicies, "AC Policies");

      JScrollPane ackPolicies = new JScrollPane(new JList());
      setPanelBorder(ackPolicies, "Ack Policies");

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      add(opponentCreds);
      add(verifierCreds);
      add(acPolicies);
      add(ackPolicies);
    }

    public void update(Observable o, Object arg) {
    }
  }

  private class MessagePanel extends JPanel {
    JTextArea _message;

    public MessagePanel() {
      super();

      setLayout(new BorderLayout());

      _message = new JTextArea();
      add(new JScrollPane(_message), BorderLayout.CENTER);
      setPanelBorder(this, "Message");
    }

    public void setMessage(String msg) {
      _message.setText(msg);
    }
  }

  /**
   * Shows executed steps against the total; with 10 updates, a reported value of 3 reads 30%.
   */
  private class ProgressPanel extends JPanel implements Observer {
    JProgressBar _progress;

    public ProgressPanel() {
      super();

      setLayout(new BorderLayout());
      // The maximum of 1 is only a placeholder until PlayBackManager sets the real count.
      _progress = new JProgressBar(0, 1);
      _progress.setValue(0);
      _progress.setStringPainted(true); // display %

      add(_progress, BorderLayout.CENTER);
      setPanelBorder(this, "Negotiation Progress");

    }

    public void setMax(int max) {
      _progress.setMaximum(max);
    }

    public void update(Observable o, Object obj) {
      // The argument must be an Integer; any other type throws a ClassCastException.
      _progress.setValue(((Integer) obj).intValue()); // update the progress value
    }
  }

  /**
   * Etched, right-aligned title border wrapped with a zero-width empty border.
   */
  private void setPanelBorder(JComponent c, String title) {
    TitledBorder titled;
    Border empty;
    CompoundBorder compound;
    Border etched;

    etched = BorderFactory.createEtchedBorder();
    titled = BorderFactory.createTitledBorder(etched, title);
    titled.setTitleJustification(TitledBorder.RIGHT);

    empty = BorderFactory.createEmptyBorder(0, 0, 0, 0);

    compound = BorderFactory.createCompoundBorder(titled, empty);
    c.setBorder(compound);
  }

  /**
   * Holds the playback position and steps through the update array. The step methods are
   * synchronized, so the play thread and the event thread never execute updates at the same time.
   */
  private class PlayBackManager extends Observable implements Observer {
    private int _delay;
    private boolean _loop;
    private Update[] _updateArray;
    /**
     * Index of the next update to execute, from 0 to length minus 1.
     */
    private int _index;
    /**
     * True when the graphs show the cleared start state; after a full pass it is false at index 0,
     * so the next step clears instead of running update 0.
     */
    private boolean _clear;
    /**
     * Written on the event thread and read by the play thread's loop, hence volatile.
     */
    private volatile boolean _playing;
    /**
     * The current play thread; older threads compare against it and exit.
     */
    private volatile Thread _playThread;

    public PlayBackManager() {
      _delay = Integer.parseInt(_properties.getProperty(DELAY_PROP, DELAY_DEFAULT)); // default delay
      _loop = new Boolean(_properties.getProperty(LOOP_PROP, LOOP_DEFAULT)).booleanValue(); // default looping
      // Fixed snapshot of the scripted steps.
      _updateArray = (Update[]) _updates.toArray(new Update[0]);
      _index = 0;
      _clear = true;
      _playing = false;

      // prepare progress bar
      _progressPanel.setMax(_updateArray.length);
    }

    /**
     * Runs on the thread that fires the control event and dispatches on the argument type.
     */
    public void update(Observable o, Object arg) {
      if (arg instanceof String) {
        String action = (String) arg;

        if (action.equals("play")) {
          _playing = true;
          // Each play starts a new thread. A thread from an earlier play that is still asleep
          // after a pause ends when it wakes, because it is no longer _playThread.
          _playThread = new Thread(new PlayThread());
          _playThread.start();
        } else if (action.equals("pause")) {
          _playing = false;
        } else if (action.equals("stepf")) {
          stepf();
        } else if (action.equals("stepb")) {
          stepb();
        } else if (action.equals("ff")) {
          ff();
        } else if (action.equals("rewind")) {
          rewind();
        }

      } else if (arg instanceof JSpinner) {
        // Reads the spinner's current value; the play thread uses it at its next sleep.
        SpinnerNumberModel delayModel = (SpinnerNumberModel) ((JSpinner) arg).getModel();
        _delay = delayModel.getNumber().intValue();

      } else if (arg instanceof Boolean) {
        _loop = ((Boolean) arg).booleanValue();
      }
    }

    /**
     * With 3 updates, steps run updates 0, 1 and 2 and report 1, 2 and 3; the index then wraps to
     * 0 with _clear false, so the next step only hides everything and reports 0, and the step
     * after that runs update 0 again.
     */
    private synchronized void stepf() {

      if ((_index == 0) && !_clear) {
        clearAll();
        _clear = true;

        setChanged();
        notifyObservers(new Integer(_index));

        return;
      } else _clear = false;

      _updateArray[_index].execute();
      _index++;

      setChanged();
      notifyObservers(new Integer(_index));

      if (_index == _updateArray.length) {
        _index = 0;

        // At the end of a pass, playback stops unless looping is on.
        if (_playing && !_loop) _playing = false;
      }

    }

    private synchronized void stepb() {
      setChanged();
      notifyObservers(new Integer(_index));
    }

    /**
     * Runs every remaining update in order and wraps the index to 0, the same end-of-pass position
     * stepf reaches.
     */
    private synchronized void ff() {
      // execute remaining updates
      for (int i = _index; i < _updateArray.length; i++) {
        _updateArray[i].execute();
      }
      _index = 0;

      setChanged();
      notifyObservers(new Integer(_index));
    }

    /**
     * Hides all elements and marks them cleared, so the next step runs update 0 without clearing
     * again.
     */
    private synchronized void rewind() {
      clearAll();
      _index = 0;
      _clear = true;

      setChanged();
      notifyObservers(new Integer(_index));
    }

    /**
     * Loops while playing and while it is still the current thread; the sleep happens outside
     * stepf's lock, so pause and other commands can run between steps.
     */
    private class PlayThread implements Runnable {
      public void run() {
        while (_playing && _playThread == Thread.currentThread()) {
          try {
            stepf();
            Thread.sleep(_delay);
          } catch (InterruptedException e) {
            // An interrupt ends the thread with an unchecked exception.
            throw new RuntimeException(e);
          }
        }
      } // end run
    }

  }

  /**
   * One scripted step: execute applies it, and fixRef looks up the graph element again by name
   * before use.
   */
  protected abstract class Update {
    public abstract void execute();

    public abstract void fixRef();
  }

  private class TestUpdate extends Update {
    private int _value;

    public TestUpdate(int value) {
      _value = value;
    }

    public void execute() {
      System.out.println(_value);
    }

    public void fixRef() {
    }
  }

  /**
   * Puts the message text in its side's message panel.
   */
  private class MessageBeginUpdate extends Update {
    SidePanel _sp;
    String _message;

    public MessageBeginUpdate(SidePanel sidePanel, String message) {
      _sp = sidePanel;
      _message = message;
    }

    public void execute() {
      _sp.setMessage(_message);
    }

    public void fixRef() {
    }
  }

  private class MessageEndUpdate extends Update {
    SidePanel _sp;

    public MessageEndUpdate(SidePanel sidePanel) {
      _sp = sidePanel;
    }

    /**
     * An empty string clears the message area.
     */
    public void execute() {
      _sp.setMessage("");
    }

    public void fixRef() {
    }
  }

  /**
   * A node state change, applied through the property layers.
   */
  private class NodeUpdate extends Update {
    SidePanel _sp;
    String _name;
    Node _n;
    String _type,
      _satisfactionState,
      _processingState;

    /**
     * Looks up the node by name and creates it hidden if absent, so every update with the same
     * name on a side shares one node.
     */
    public NodeUpdate(SidePanel sidePanel, String name) {
      _sp = sidePanel;
      _name = name;

      // look for the node, if it's not there, make it
      Graph g = _sp.getGraph();
      _n = g.findNodeByName(_name);

      // node doesn't exist, so... make it!
      if (_n == null) {
        _n = new Node(g, name);

        setInvis(_n);

        g.addNode(_n);
      }
    }

    /**
     * If only the two-argument constructor runs, the three states stay null and execute builds
     * prefixes containing "null".
     */
    public NodeUpdate(SidePanel sidePanel, String name, String type, String satStat, String procStat) {
      this(sidePanel, name);
      _type = type;
      _satisfactionState = satStat;
      _processingState = procStat;
    }

    /**
     * execute then acts on the node the graph holds under this name at run time, not the object
     * found at construction.
     */
    public void fixRef() {
      _n = _sp.getGraph().findNodeByName(_name);
    }

    /**
     * Resync and repaint make the new attributes visible immediately.
     */
    public void execute() {
      fixRef();
      setNodeProperties(_n, _type, _satisfactionState, _processingState);

      Graph g = _sp.getGraph();
      g.resync();
      g.repaint();
    }
  }

  /**
   * A directed edge from the parent node to the child node, restyled at playback.
   */
  private class EdgeUpdate extends Update {
    SidePanel _sp;
    String _parentNodeName,
      _childNodeName;
    Edge _e;
    String _type;

    public EdgeUpdate(SidePanel sidePanel, String parentNodeName, String childNodeName, String edgeType) {
      this(sidePanel, parentNodeName, childNodeName);
      _type = edgeType;
    }

    /**
     * Both nodes must already exist; new edges are created with the parent as tail and the child
     * as head, the same direction getEdgeBetween matches.
     */
    public EdgeUpdate(SidePanel sidePanel, String parentNodeName, String childNodeName) {
      _sp = sidePanel;
      _parentNodeName = parentNodeName;
      _childNodeName = childNodeName;

      // get the nodes
      Graph g = _sp.getGraph();
      Node parentNode = g.findNodeByName(_parentNodeName);
      Node childNode = g.findNodeByName(_childNodeName);

      _e = getEdgeBetween(g, parentNode, childNode);

      // edge doesn't exist, so make it!
      if (_e == null) {
        _e = new Edge(g, parentNode, childNode);

        setInvis(_e);

        g.addEdge(_e);
      }
    }

    /**
     * Same direction as construction: parent as tail, child as head.
     */
    public void fixRef() {
      Graph g = _sp.getGraph();
      Node parentNode = g.findNodeByName(_parentNodeName);
      Node childNode = g.findNodeByName(_childNodeName);
      _e = getEdgeBetween(g, parentNode, childNode);
    }

    /**
     * Applies the default and type layers, then refreshes the graph.
     */
    public void execute() {
      fixRef();
      setEdgeProperties(_e, _type);

      Graph g = _sp.getGraph();
      g.resync();
      g.repaint();
    }
  }

  /**
   * Hides both graphs, skipping the empty second slot in single-file mode.
   */
  private void clearAll() {
    for (int i = 0; i < _sides.length; i++) {
      if (_sides[i] != null) hideGraph(_sides[i].getGraph());
    }
  }

  private Graph loadGraph(String filename) {
    Parser program = null;

    try {
      program = new Parser(new FileInputStream(filename));
      program.parse();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
    return program.getGraph();
  }

  /**
   * One or two arguments are accepted; whether a second argument is present decides if a second
   * side panel is built.
   */
  public static void main(String[] args) {
    if (args.length == 1) {
      new ATNVisualizer(args[0], null);
    } else if (args.length == 2) {
      new ATNVisualizer(args[0], args[1]);
    } else {
      // Any other argument count prints usage and exits with status 1.
      System.err.println("usage: ATNVisualizer <log file> [<log file>]");
      System.exit(1);
    }
  }

  /* Convenience routine for code development.  Not used in production code. */
  private void printGraph(Graph g) {
    Enumeration en = g.nodeElements();
    Enumeration ee = g.edgeElements();

    while (en.hasMoreElements()) {
      System.out.println(
        "----------------------------------------------------------------------");
      Node n = (Node) en.nextElement();
      n.printAllAttributes = true;
      System.out.println(n.getName());
      Enumeration pairs = n.getAttributePairs();
      while (pairs.hasMoreElements()) {
        System.out.println(pairs.nextElement());
      }
    }

    while (ee.hasMoreElements()) {
      System.out.println(
        "----------------------------------------------------------------------");
      Edge e = (Edge) ee.nextElement();
      e.printAllAttributes = true;
      System.out.println(e.getName());
      Enumeration pairs = e.getAttributePairs();
      while (pairs.hasMoreElements()) {
        System.out.println(pairs.nextElement());
      }
    }
    System.out.println(
      "======================================================================");
    g.printSubgraph(new PrintWriter(System.err, true));

  }

  /**
   * A linear scan over every edge of the graph, comparing nodes by name rather than by object
   * identity.
   */
  private Edge getEdgeBetween(Graph g, Node parent, Node child) {
    Enumeration ee = g.edgeElements();

    while (ee.hasMoreElements()) {
      Edge e = (Edge) ee.nextElement();
      Node head = e.getHead();
      Node tail = e.getTail();
      // The edge's tail must match the parent and its head the child. Direction matters, so an
      // edge between the same two nodes running the other way is not found. Returns the first
      // match in enumeration order, or null.
      if (tail.getName().equals(parent.getName()) &&
          head.getName().equals(child.getName())) {
        return e;
      }
    }
    return null;
  }
}
