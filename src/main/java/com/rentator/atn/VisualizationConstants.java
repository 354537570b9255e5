/*
 * Collects the configuration keys for the visualizer, each under one shared prefix, together with
 * their defaults. The defaults are stored as strings and converted by readers: PlayBackController
 * parses the delay as an int and the loop flag as a Boolean. It also defines the side indexes and
 * the label strings that PropertyLogParser writes for processing and satisfaction. It also holds
 * target and edge class names and parallel tables of node and edge attributes. Because it extends
 * GrappaConstants, every implementor also gets Grappa's constants.
 */
package com.rentator.atn;

import att.grappa.GrappaConstants;

/**
 *  Key properties that permit configuration of the visualizer.
 *
 */


public interface VisualizationConstants extends GrappaConstants
{

    /**
     * Each key is this prefix plus a suffix; for example, DELAY_PROP is atnvis.defaultDelay.
     */
    public static final String SYSTEM_PREFIX = "atnvis.";

    public static final String CONFIG_FILE_PROP
        = SYSTEM_PREFIX+"ConfigFile";

    public static final String WINDOW_TITLE_PROP
        = SYSTEM_PREFIX+"window.Title";

    public static final String WINDOW_HEIGHT_PROP
        = SYSTEM_PREFIX+"window.Height";

    public static final String WINDOW_WIDTH_PROP
        = SYSTEM_PREFIX+"window.Width";

    /**
     * PlayBackController sleeps this many milliseconds between steps, so the default of 500 plays
     * two updates per second.
     */
    public static final String DELAY_PROP
        = SYSTEM_PREFIX+"defaultDelay";

    /**
     * Read through Boolean, so any value other than true, in any case, turns looping off.
     */
    public static final String LOOP_PROP
        = SYSTEM_PREFIX+"loop";

    public static final String PARSER_PROP
        = SYSTEM_PREFIX+"parser";

    /**
     * Holds a fully qualified class name rather than a plain value.
     */
    public static final String PARSER_DEFAULT
        = "com.rentator.atn.NullParser";

    public static final String SCALE_PROP
        = SYSTEM_PREFIX+"graph.Scale";

    public static final String SCALE_DEFAULT
        = "1.0";

    public static final String IGNOREPROC_PROP
        = SYSTEM_PREFIX+"parser.IgnoreProcessing";

    public static final String IGNOREPROC_DEFAULT
        = "true";

    public static final String SHADOW_PROP
        = SYSTEM_PREFIX+"graph.ShadowColor";

    public static final String SHADOW_DEFAULT
        = "grey90";

    public static final String CONFIG_FILE_DEFAULT
        = "atnvis.properties";

    public static final String WINDOW_TITLE_DEFAULT
        = "ATN Visualization";

    public static final String WINDOW_HEIGHT_DEFAULT
        = "800";

    public static final String WINDOW_WIDTH_DEFAULT
        = "600";

    public static final String DELAY_DEFAULT
        = "500";

    public static final String LOOP_DEFAULT
        = "true";

    /**
     * PropertyLogParser passes these as the side of every update and to setName and setPolicies.
     */
    public static final int LEFT_SIDE = 0;

    public static final int RIGHT_SIDE = 1;

    /* Node label constants */

    public static final String OPPONENT_PROC
        = "Opponent";

    public static final String VERIFIER_PROC
        = "Verifier";

    public static final String FULLY_PROC
        = "Fully";

    /**
     * PropertyLogParser uses this label when an entry has no processing value.
     */
    public static final String NOT_PROC
        = "Unprocessed";

    public static final String SATISFIED
        = "Satisfied";

    public static final String NOT_SATISFIED
        = "Failed";

    public static final String UNKNOWN
        = "Unknown";

    /* Classes as defined in implementation */

    public static final String STANDARD_TARGET
        = "StandardTarget";

    public static final String ROLE_TARGET
        = "RoleTarget";

    public static final String LINKING_ROLE_TARGET
        = "LinkingRoleTarget";

    /**
     * PropertyLogParser matches this ignoring case and forces such a child to Satisfied.
     */
    public static final String TRIVIAL_TARGET
        = "TrivialTarget";

    public static final String INTERSECTION_TARGET
        = "IntersectionTarget";

    public static final String LINKING_GOAL
        = "LinkingGoal";

    public static final String IMPLICATION_EDGE
        = "Implication";

    public static final String LINKING_MONITOR_EDGE
        = "LinkingMonitor";

    public static final String LINKING_SOLUTION_EDGE
        = "LinkingSolution";

    public static final String LINKING_IMPLICATION_EDGE
        = "LinkingImplication";

    public static final String INTERSECTION_EDGE
        = "Intersection";

    public static final String CONTROL_EDGE
        = "Control";

    /* Default values for nodes and edges */

    public static final String DEFAULT_NODE
        = SYSTEM_PREFIX+"node.Default.";

    /**
     * Ends with a dot, so appending style gives atnvis.edge.Default.style.
     */
    public static final String DEFAULT_EDGE
        = SYSTEM_PREFIX+"edge.Default.";

   /* Grappa attribute names for node attributes */

    public static final String[] NODE_ATTRS = {
        "shape",
        "sides",
        "peripheries",
        "style",
        "color",
        "fontname",
        "fontcolor",
        "fontsize",
        "fontstyle"
    };

    /**
     * Parallel to NODE_ATTRS by index: both have nine entries and every name here equals its
     * Grappa counterpart.
     */
    public static final String[] NODE_ATTRS_PROP = {
        "shape",
        "sides",
        "peripheries",
        "style",
        "color",
        "fontname",
        "fontcolor",
        "fontsize",
        "fontstyle"
    };

    /**
     * Indexed like NODE_ATTRS; the true entries mark sides, peripheries and fontsize.
     */
    public static final boolean[] NODE_ATTRS_INT = {
        false,
        true,
        true,
        false,
        false,
        false,
        false,
        true,
        false
    };

    public static final String[] EDGE_ATTRS = {
        "style",
        "color",
        "dir"
    };

    /**
     * Parallel to EDGE_ATTRS. Only index 2 differs: the property is direction, while the Grappa
     * attribute is dir.
     */
    public static final String[] EDGE_ATTRS_PROP = {
        "style",
        "color",
        "direction"
    };

    /**
     * All three edge attributes are marked false.
     */
    public static final boolean[] EDGE_ATTRS_INT = {
        false,
        false,
        false
    };
}
