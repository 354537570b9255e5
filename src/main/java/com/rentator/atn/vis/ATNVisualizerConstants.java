/*
 * Defines the "atnvis."-prefixed property keys a visualizer reads, with a string default for each,
 * plus parallel tables of node and edge attribute names. Each key is the prefix joined to a
 * suffix, so DELAY_PROP is "atnvis.defaultDelay".
 */
package com.rentator.atn.vis;

import att.grappa.GrappaConstants;

/**
 * Extending GrappaConstants lets any implementer use the Grappa constants unqualified alongside
 * these.
 */
public interface ATNVisualizerConstants extends GrappaConstants {

	String SYSTEM_PREFIX = "atnvis.";
	
	String CONFIG_FILE_PROP = SYSTEM_PREFIX+"ConfigFile";
	
	String WINDOW_TITLE_PROP = SYSTEM_PREFIX+"window.Title";
	
	String WINDOW_HEIGHT_PROP = SYSTEM_PREFIX+"window.Height";
	
	String WINDOW_WIDTH_PROP = SYSTEM_PREFIX+"window.Width";
	
	String DELAY_PROP = SYSTEM_PREFIX+"defaultDelay";
	
	String LOOP_PROP = SYSTEM_PREFIX+"loop";
	
	String CONFIG_FILE_DEFAULT = "atnvis.properties";
	
	String WINDOW_TITLE_DEFAULT = "ATN Visualization";
	
	String WINDOW_HEIGHT_DEFAULT = "800";
	
	String WINDOW_WIDTH_DEFAULT = "600";
	
	String DELAY_DEFAULT = "500";
	
	String LOOP_DEFAULT = "true";
	
	int LEFT_SIDE = 0, RIGHT_SIDE = 1;
	
	String OPPONENT_PROC = "Opponent", VERIFIER_PROC = "Verifier", 
	       FULLY_PROC = "Fully", NOT_PROC = "Not", SATISFIED = "True", 
	       NOT_SATISFIED = "False", STANDARD_TARGET = "StandardTarget", 
	       INTERSECTION_TARGET = "IntersectionTarget", 
	       LINKING_GOAL = "LinkingGoal", IMPLICATION_EDGE = "Implication", 
	       LINKING_MONITOR_EDGE = "LinkingMonitor",
	       LINKING_SOLUTION_EDGE = "LinkingSolution",
	       LINKING_IMPLICATION_EDGE = "LinkingImplication",
	       INTERSECTION_EDGE = "Intersection", CONTROL_EDGE = "Control";
	
	/**
	 * Both prefixes end in a dot, so appending an attribute name gives a full key such as
	 * "atnvis.node.Default.shape".
	 */
	String DEFAULT_NODE = SYSTEM_PREFIX+"node.Default.", DEFAULT_EDGE = SYSTEM_PREFIX+"edge.Default.";
	
	String[] NODE_ATTRS = {
			"shape", "sides", "peripheries", "style",
			"color", "fontname", "fontcolor", "fontsize",
			"fontstyle"
	};
	
	/**
	 * This array, NODE_ATTRS and NODE_ATTRS_INT are read by the same index and must stay the same
	 * length, nine entries each.
	 */
	String[] NODE_ATTRS_PROP = {
			"shape", "sides", "peripheries", "style",
			"color", "fontname", "fontcolor", "fontsize",
			"fontstyle"
	};
	
	// Marks which entries of NODE_ATTRS hold integer values
	boolean[] NODE_ATTRS_INT = {
			false, true, true, false, false, false, false, true, false
	};
	
	String[] EDGE_ATTRS = {
			"style", "fontname", "color", "fontcolor",
			"fontsize", "fontstyle", "dir"
	};
	
	/**
	 * This array matches EDGE_ATTRS entry for entry except at index 6, where the property name
	 * "direction" maps to the attribute "dir".
	 */
	String[] EDGE_ATTRS_PROP = {
			"style", "fontname", "color", "fontcolor",
			"fontsize", "fontstyle", "direction"
	};
	
	// Marks which entries of EDGE_ATTRS hold integer values
	boolean[] EDGE_ATTRS_INT = {
			false, false, false, false, true, false, false
	};
}
