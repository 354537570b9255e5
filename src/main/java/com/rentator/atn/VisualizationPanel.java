/*
 * A Swing panel that draws one side's trust target graph with Grappa above a tabbed list of
 * credentials, and replays that side's updates onto it. initialize() calls each update's
 * initialize, keeps some by status, applies the kept ones, records the members and evidence of
 * remote clusters, lays the graph out with dot and then hides every element. apply(Update) applies
 * a live update while the private setAttribute helper logs each attribute change into a fresh
 * BatchGraphUpdate, and returns it in a PanelUpdate. The Observer method update() replays a
 * PanelUpdate for this side. The node state map, the bold lists and the _local flag are shared by
 * all of these paths.
 */
package com.rentator.atn;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaPanel;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Subgraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class VisualizationPanel extends JPanel 
    implements Observer, VisualizationConstants
{
    /**
     * Only updates whose getSide equals this value are applied here; apply(Update) throws for any
     * other side.
     */
    private int _side;
    private Properties _properties;
    private GrappaPanel _grappaPanel;
    private Graph _graph;
    private JPanel _graphPanel;
    private JPanel _complete;
    private CredentialPanel _credentialPanel;
    private ImageIcon _collapse;
    private ImageIcon _expand;
    /**
     * NodeState objects keyed by node name; addNodeState keeps the first state registered under a
     * name.
     */
    private HashMap _nodeStates;
    private Subgraph _currentCluster;
    /**
     * Decides how hidden nodes are drawn in setNodeProperties: invisible when true, in the shadow
     * colour when false.
     */
    private boolean _local;
    /**
     * ElementAtt records of bold overrides made since the last local cluster ended; unSetBolded
     * files them in _localClusters under the cluster index.
     */
    private List _bolded;
    /**
     * Remote cluster index to the HashSet of updates applied between that cluster's start and end,
     * built in initialize and read by setShadowed.
     */
    private HashMap _remoteClusters;
    /**
     * Remote cluster index to the evidence of the EdgeUpdates inside that cluster; apply(Update)
     * hands it on as the credentials of a remote cluster start.
     */
    private HashMap _remoteEvidence;
    private HashMap _localClusters;
    private String _shadowColor;
    private int _currentIndex;
    /**
     * Receives an ElementAttribute for each call of the private setAttribute; apply(Update)
     * replaces it first, so each PanelUpdate carries only that update's changes.
     */
    private BatchGraphUpdate _batchUpdate;
    /**
     * When true, the processed-state node properties are skipped and initialize drops updates
     * whose status is 1.
     */
    private boolean _ignoreProcessing;
    /**
     * Nodes bolded by a local change in the current local cluster; setNodeProps keeps their
     * fontstyle bold even on later calls that are not bold.
     */
    private HashSet _boldedNodes;
    /**
     * True only while reset runs; setNodeProperties then stops after the default and type
     * properties.
     */
    private boolean _basicProps;
    private String _name;

    /**
     * Retitles the graph border with the given name and clears the graph's tooltip text.
     */
    public void setName(String name) {
        _name = name;
        PanelHelper.setBorder(_graphPanel, "Trust Target Graph: " +
            name);
        _grappaPanel.setToolTipText(null);
    }

    /**
     * Three tabs in a fixed order: index 0 local, 1 remote and 2 policies, which is the same
     * numbering as the action codes in the int overloads.
     */
    static class CredentialPanel extends JPanel
    {
	JTabbedPane _tabs;
	JList _local;
	JList _remote;
        JList _policy;
	DefaultListModel _localCreds;
	DefaultListModel _remoteCreds;
        DefaultListModel _policyCreds;
        VisualizationPanel owner = null;
	/**
	 * When false, setRaised only clears the selection and leaves the current tab showing.
	 */
	boolean _autoRaise;
	
	public CredentialPanel(VisualizationPanel jpanel)
	{
            super();
            owner = jpanel;
            _autoRaise = true;
	    _tabs = new JTabbedPane();
	    _localCreds = new DefaultListModel();
	    _remoteCreds = new DefaultListModel();
            _policyCreds = new DefaultListModel();
	    _local = new JList(_localCreds);
	    _remote = new JList(_remoteCreds);
            _policy = new JList(_policyCreds);
	    _tabs.addTab("Local Credentials", new JScrollPane(_local));
	    _tabs.addTab("Remote Credentials", new JScrollPane(_remote));
            _tabs.addTab("Policies", new JScrollPane(_policy));
	    setLayout(new BorderLayout());
	    add(_tabs, BorderLayout.CENTER);
	    PanelHelper.setBorder(this, "Credentials");
	}

        public void clearSelection()
        {
            _local.clearSelection();
            _remote.clearSelection();
            _policy.clearSelection();
        }

        public void setAutoRaise(boolean b)
        {
            _autoRaise = b;
        }

        /**
         * The index is a tab index from 0 to 2; JTabbedPane rejects values outside the tab range.
         */
        public void setRaised(int index)
        {
            clearSelection();
            if(_autoRaise)
                _tabs.setSelectedIndex(index);
        }

	/**
	 * Maps true to tab 0 and false to tab 1, so this overload never shows the policies tab.
	 */
	public void setRaised(boolean local)
	{
            clearSelection();
            if(_autoRaise)
            {
	        if(local)
	            _tabs.setSelectedIndex(0);
	        else
	            _tabs.setSelectedIndex(1);
            }
	}

        // action: 0 = local credentials, 1 = remote credentials, otherwise policies
        public void addCredentials(Collection creds, int action)
        {
	    Iterator iter = creds.iterator();
            clearSelection();
            DefaultListModel tmpCreds = null;

            if(action == 0)
            {
                tmpCreds = _localCreds;
            }
            else if(action == 1)
            {
                tmpCreds = _remoteCreds;
            }
            else
            {
                tmpCreds = _policyCreds;
            }

	    while(iter.hasNext())
	    {
		Object o = iter.next();
		// The contains check (equals based) skips duplicates, so adding the same collection twice
		// leaves the list unchanged.
		if(!tmpCreds.contains(o))
		    tmpCreds.addElement(o);
	    }
        }

        /**
         * Any action other than 0 or 1, for example 2 or -1, targets the policies list. Because
         * adding skips duplicates, removeElement removing one copy clears the item.
         */
        public void removeCredentials(Collection creds, int action)
        {
	    Iterator iter = creds.iterator();
            clearSelection();
            DefaultListModel tmpCreds = null;

            if(action == 0)
            {
                tmpCreds = _localCreds;
            }
            else if(action == 1)
            {
                tmpCreds = _remoteCreds;
            }
            else
            {
                tmpCreds = _policyCreds;
            }

	    while(iter.hasNext())
	    {
		Object o = iter.next();
		if(tmpCreds.contains(o))
		    tmpCreds.removeElement(o);
	    }
        }

	/**
	 * The boolean overload reaches only the local and remote lists.
	 */
	public void addCredentials(Collection creds, boolean local)
	{
	    Iterator iter = creds.iterator();
            clearSelection();
	    DefaultListModel tmpCreds;

	    if(local)
		tmpCreds = _localCreds;
	    else
		tmpCreds = _remoteCreds; 
	    
	    while(iter.hasNext())
	    {
		Object o = iter.next();
		if(!tmpCreds.contains(o))
		    tmpCreds.addElement(o);
	    }
	}

	public void removeCredentials(Collection creds, boolean local)
	{
	    Iterator iter = creds.iterator();
            clearSelection();
	    DefaultListModel tmpCreds;
	    
	    if(local)
		tmpCreds = _localCreds;
	    else
		tmpCreds = _remoteCreds;
	    
	    while(iter.hasNext())
	    {
		Object o = iter.next();
		if(tmpCreds.contains(o))
		    tmpCreds.removeElement(o);
	    }
	}

        /**
         * The action picks the list as in addCredentials. A credential missing from the list
         * gives index -1 in vals.
         */
        public void highlightCredentials(Collection creds, int action)
        {
	    DefaultListModel tmpCreds;
	    JList tmpList;

	    if(action == 0)
            {
		tmpCreds = _localCreds;
		tmpList = _local;
	    }
	    else if(action == 1)
            {
		tmpCreds = _remoteCreds;
		tmpList = _remote;
	    }
	    else
            {
		tmpCreds = _policyCreds;
		tmpList = _policy;
	    }

            // Clearing first also empties the other two lists, so only the credentials passed in
            // stay selected anywhere in the panel.
            clearSelection();
	    int[] vals = new int[creds.size()];
	    int count = 0;

	    Iterator iter = creds.iterator();
	    while( iter.hasNext() ) {
		Object o = iter.next();
		int val = tmpCreds.indexOf( o );
		// vals follows the collection's iteration order; for two credentials at model positions 3
		// and 0 it becomes [3, 0].
		vals[count] = val;
		count++;
	    }

	    tmpList.setSelectedIndices( vals );
        }

	public void highlightCredentials(Collection creds, boolean local)
	{
	    DefaultListModel tmpCreds;
	    JList tmpList;

	    if(local)
            {
		tmpCreds = _localCreds;
		tmpList = _local;
	    }
	    else
            {
		tmpCreds = _remoteCreds;
		tmpList = _remote;
	    }

            clearSelection();
	    int[] vals = new int[creds.size()];
	    int count = 0;

	    Iterator iter = creds.iterator();
	    while( iter.hasNext() ) {
		Object o = iter.next();
		int val = tmpCreds.indexOf( o );
		vals[count] = val;
		count++;
	    }

	    tmpList.setSelectedIndices( vals );
	}
	
	/**
	 * Empties only the remote list; hideGraph and initialize call it so stale remote evidence is
	 * not shown.
	 */
	public void removeRemoteCreds()
	{
	    _remoteCreds.clear();
	}
    }

    public void setAutoRaise(boolean b)
    {
	_credentialPanel.setAutoRaise(b);
    }

    public void clearSelection()
    {
        _credentialPanel.clearSelection();
    }

    public void setRaised(boolean local)
    {
	_credentialPanel.setRaised(local);
    }   

    public void setRaised(int index)
    {
	_credentialPanel.setRaised(index);
    }    

    /**
     * The VisualizationPanel wrappers ignore a null collection instead of passing it to the
     * credential panel.
     */
    public void addCredentials(Collection col, boolean local)
    {
	if (col != null) {
	    _credentialPanel.addCredentials(col, local);
        }
    }

    public void removeCredentials(Collection col, boolean local)
    {
	if (col != null) {
	    _credentialPanel.removeCredentials(col, local);
        }
    }

    public void highlightCredentials(Collection col, boolean local)
    {
	if (col != null) {
	    _credentialPanel.highlightCredentials(col, local);
        }
    }

    /**
     * The int overloads pass action codes 0, 1 or other on unchanged to CredentialPanel.
     */
    public void addCredentials(Collection col, int action)
    {
	if (col != null) {
	    _credentialPanel.addCredentials(col, action);
        }
    }

    public void removeCredentials(Collection col, int action)
    {
	if (col != null) {
	    _credentialPanel.removeCredentials(col, action);
        }
    }

    public void highlightCredentials(Collection col, int action)
    {
	if (col != null) {
	    _credentialPanel.highlightCredentials(col, action);
        }
    }

    public VisualizationPanel(int side, Properties properties)
    {
        _side = side;
        _properties = properties;
        _currentCluster = null;
        _local = true;
        _basicProps = false;
        _nodeStates = new HashMap();
        _bolded = new ArrayList();
        _remoteClusters = new HashMap();
        _remoteEvidence = new HashMap();
        _localClusters = new HashMap();
        _batchUpdate = new BatchGraphUpdate();
        _boldedNodes = new HashSet();
	// new Boolean(String) is true only for "true" in any case, so a value such as "yes" counts as
	// false.
	_ignoreProcessing = (new Boolean(
	    _properties.getProperty(IGNOREPROC_PROP, 
	    IGNOREPROC_DEFAULT))).booleanValue();
        _shadowColor = _properties.getProperty(SHADOW_PROP,
            SHADOW_DEFAULT);
        
        Class cls = getClass();
        // The collapse and expand icons are loaded from the classpath under /resources.
        URL img_url = cls.getResource("/resources/collapse.gif");
        _collapse = new ImageIcon(img_url, "collapse");
        img_url = cls.getResource("/resources/expand.gif");
        _expand = new ImageIcon(img_url, "expand");

        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
        JButton button = new JButton(_collapse);
        // A width of up to 2000 lets the button stretch across the X-axis box, while its height
        // stays at 10.
        button.setMaximumSize(new Dimension(2000,10));
        button.setPreferredSize(new Dimension(2000,10));
        button.setMinimumSize(new Dimension(0,10));
        // The listener keeps its own removed flag, which switches the credential panel between
        // removed and shown on alternate clicks.
        button.addActionListener(new ActionListener()
        {
            boolean removed = false;

            public void actionPerformed(ActionEvent e)
            {
                JButton source = (JButton)e.getSource();

                if(!removed)
                {
                    _complete.remove(_credentialPanel);
                    source.setIcon(_expand);
                    removed = true;
                }
                else
                {
                    // _complete holds the graph panel (0), the button box (1) and the credential
                    // panel (2); after removal only two children remain, so index 2 puts it back
                    // at the end.
                    _complete.add(_credentialPanel,2);
                    source.setIcon(_collapse);
                    removed = false;
                }

                // The BoxLayout only lays out again after validate, so the graph panel takes up
                // the freed height.
                validate();
                repaint();
            }
        });
        box.add(button);

        _graph = new Graph("Trust Target Graph: " + side);
        _grappaPanel = new GrappaPanel(_graph);
	// Automatic scale to fit is turned off; initialize later multiplies the scale by the
	// configured factor.
	_grappaPanel.setScaleToFit(false);
        
	
        JScrollPane scrollPane = new JScrollPane(_grappaPanel);
        scrollPane.getViewport().setBackground(Color.white);
        _graphPanel = new JPanel(new BorderLayout());
        PanelHelper.setBorder(_graphPanel, "Trust Target Graph");
        _graphPanel.add(scrollPane,BorderLayout.CENTER);
        
        _credentialPanel = new CredentialPanel(this);
        // The credential panel's height is fixed at 150 while its width stretches.
        _credentialPanel.setMaximumSize(new Dimension(2000,150));
        _credentialPanel.setPreferredSize(new Dimension(2000,150));
        _credentialPanel.setMinimumSize(new Dimension(0,150));

        _complete = new JPanel();
        _complete.setLayout(new BoxLayout(_complete, BoxLayout.Y_AXIS));
        _complete.add(_graphPanel);
        _complete.add(box);
        _complete.add(_credentialPanel);

        // TipAdapter gets the GrappaPanel's events, which drive the graph tooltips.
        _grappaPanel.addGrappaListener(new TipAdapter());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(_complete);
    }
    
    /**
     * Returns false and keeps the existing state when a state with that name is already
     * registered.
     */
    public boolean addNodeState(NodeState ns)
    {
        if(_nodeStates.containsKey(ns.getName()))
            return false;
        _nodeStates.put(ns.getName(),ns); 
        return true;
    }
    
    public NodeState getNodeState(String nodeName)
    {
        return (NodeState)_nodeStates.get(nodeName);
    }
    
    /**
     * Reapplies this side's updates with _basicProps set, so nodes get only their default and type
     * properties. Then hideGraph makes every element invisible and clears each NodeState.
     */
    public void reset(List updates)
    {
        _basicProps = true;
        ListIterator li = updates.listIterator();
        while(li.hasNext())
        {
            Update u = (Update)li.next();
            if(u.getSide() == _side)
                u.apply(this);
        }
        _basicProps = false;
        hideGraph(_graph);
    }
    
    public List initialize(List updates)
    {
        List ret = new ArrayList();
        int clusterIndex = -1;
        boolean inCluster = false;
        HashSet cluster = null;
        Collection evidence = null;
            
        ListIterator li = updates.listIterator();
        while(li.hasNext())
        {
            Update u = (Update)li.next();
            if(u.getSide() == _side)
            {
                int status = u.initialize(this);
                
                // Status 3 is always kept. Without _ignoreProcessing any status of 1 or more is
                // kept. With it, only 2 or more is kept, so status 1 is dropped, and 0 or less is
                // dropped in both modes.
                if(status == 3
                    || (!_ignoreProcessing 
                        && status >= 1)
                    || (_ignoreProcessing && status >= 2))
                {
                    ret.add(u);
                }
            }
            else
                ret.add(u);
        }
        
        // Second pass over the kept updates. The start of a remote ClusterUpdate opens a new
        // member set and evidence list, and the matching end stores both under the index taken
        // from the start.
        li = ret.listIterator();        
        while(li.hasNext())
        {
            Update u = (Update)li.next();
            if(u.getSide() == _side)
            {
                u.apply(this);
                
                // Local ClusterUpdates are applied but do not open or close a collection. A
                // ClusterUpdate is never added to a member set, even inside a remote cluster.
                if(u instanceof ClusterUpdate)
                {
                    ClusterUpdate cu = (ClusterUpdate)u;
                    if(!cu.getLocal())
                    {
                        if(cu.getStart())
                        {
                            inCluster = true;
                            clusterIndex = cu.getCluster();
                            cluster = new HashSet();
                            evidence = new ArrayList();
                        }
                        else
                        {
                            inCluster = false;
                            _remoteClusters.put(new Integer(clusterIndex),
                                cluster);
                            _remoteEvidence.put(new Integer(clusterIndex),
                                evidence);

                        }
                    }
                }
                else if(inCluster)
                {
                    // Node and edge updates both become cluster members, but only EdgeUpdates add
                    // evidence.
                    cluster.add(u);
                    if(u instanceof EdgeUpdate) {
                        evidence.addAll(((EdgeUpdate)u).getEvidence());
                    }
                }
            }
        }
              
        // Layout runs after every kept update is applied so dot places all elements. Hiding
        // afterwards blanks the display while keeping the computed positions.
        formatGraph(_graph);
	hideGraph(_graph);
        _credentialPanel.removeRemoteCreds();
	// The configured scale goes through Double.parseDouble, so a value that is not a number throws
	// NumberFormatException.
	double scale = Double.parseDouble(
	    _properties.getProperty(SCALE_PROP, SCALE_DEFAULT));

	_grappaPanel.multiplyScaleFactor( scale );
	
        _graph.resync();
        _graph.repaint();
	
        // Returns the filtered list with other-side updates included, in their original order.
        return ret;
    }
    
    /**
     * Applies one update for this side and returns a PanelUpdate holding the logged attribute
     * changes, the tab action, the credentials to show and the shadow flags. For example, the
     * start of a remote cluster yields action 1, that cluster's evidence, shadowedChange true and
     * notShadowed false.
     */
    public PanelUpdate apply(Update u)
    {
        int panel = 0;
        int action = -1;
        boolean shadowedChange = false;
        boolean notShadowed = true;
        boolean credChange = true;
	Collection creds = null;
	_batchUpdate = new BatchGraphUpdate();
	
        if(u.getSide() != _side)
            throw new RuntimeException();

        u.apply(this);
        if(u instanceof ClusterUpdate)
        {
            ClusterUpdate cu = (ClusterUpdate)u;
            // The end of a local cluster removes the bold marking; with the undo flag it restores
            // the marking instead. The start of a remote cluster shadows that cluster's hidden
            // elements, or makes them invisible on undo.
            if(!cu.getStart() && cu.getLocal())
            {
                unSetBolded(!cu.getUndo(),cu.getCluster());
            }
	    else if(cu.getStart() && !cu.getLocal())
	    {
		setShadowed(!cu.getUndo(),cu.getCluster());
		creds = (Collection)
		    _remoteEvidence.get(new Integer(cu.getCluster()));
		shadowedChange = true;
		notShadowed = false;
	    }
        }

	// 0 = local credentials, 1 = remote credentials, 2 = policies
	if(u.getLocal())
	{
	    action = 0;
	}
	else
	    action = 1;

	// An edge's evidence replaces any cluster evidence taken above. A local control edge points
	// the panel at the policies tab (action 2).
	if(u instanceof EdgeUpdate) 
        {
	    EdgeUpdate eu = (EdgeUpdate)u;
	    creds = eu.getEvidence();
            
            if(eu.getType().equals(CONTROL_EDGE) && u.getLocal()) {
                action = 2;
                credChange = true;
            }
	}
        
        return new PanelUpdate(_batchUpdate,
            _side,action,creds,credChange,shadowedChange,notShadowed);
    }
    
    /**
     * Every notification clears the credential selection. A PanelUpdate for another side is
     * ignored, the string "CLEAR" hides the graph and clears the node states, and any other
     * argument changes nothing else.
     */
    public void update(Observable o, Object arg)
    {
        clearSelection();
        if(arg instanceof PanelUpdate)
        {
            PanelUpdate u = (PanelUpdate)arg;
            if(u.getSide() != _side)
                return;
            u.apply(this);
            
            _graph.resync();
            _graph.repaint();
        } 
        else if(arg instanceof String && ((String)arg).equals("CLEAR"))
            hideGraph(_graph);
    }
        
    
    public Graph getGraph()
    {
        return _graph;
    }
    
    public Subgraph getCurrentCluster()
    {
        return _currentCluster;
    }
    
    public void setCurrentCluster(Subgraph current)
    {
        _currentCluster = current;
    }
    
    /**
     * clusterIndex must be one that initialize stored; otherwise the map lookup gives null and
     * iteration fails.
     */
    private void setShadowed(boolean changeTo, int clusterIndex)
    {
        Iterator iter =((HashSet)_remoteClusters.get(new Integer(clusterIndex))).iterator();
        while(iter.hasNext())
        {
            Update u = (Update)iter.next();
            // Node updates whose node is visible are skipped, so only hidden elements change:
            // shadowed when changeTo is true, invisible when false. An edge is always changed, and
            // its child node only when that node is hidden.
            if(u instanceof NodeUpdate && 
                !getNodeState(((NodeUpdate)u).getName()).getHidden())
                continue;
            Element e = u.getElement(this);
            if(changeTo)
                setShadow(e);
            else
                setInvis(e);
            
            if(u instanceof EdgeUpdate)
            {
                EdgeUpdate eu = (EdgeUpdate)u;
                if(!getNodeState(eu.getChildName()).getHidden())
                    continue;
                Node child = eu.getChild(this);
                if(changeTo)
                    setShadow(child);
                else
                    setInvis(child);
            }
        }
    }
    
    /**
     * Goes through the logging setAttribute, so shadowing is part of the batch. Style solid
     * replaces any earlier invis.
     */
    public void setShadow(Element e)
    {
        setAttribute(e,"color",_shadowColor);
        setAttribute(e,"style","solid");
        setAttribute(e,"fontcolor",_shadowColor);
    }
    
    /**
     * Both branches reset _boldedNodes. Forward (changeTo true): each recorded ElementAtt rewrites
     * the regular value over the bold one, the list is filed under clusterIndex and a fresh list
     * starts. Undo: the stored list is loaded and undone in reverse, so when an attribute was
     * recorded twice the earliest record's bold value ends up on the element.
     */
    private void unSetBolded(boolean changeTo, int clusterIndex)
    {
        _boldedNodes = new HashSet();
        if(!changeTo)
        {
            _local = true;
            _bolded = (List)_localClusters.get(new Integer(clusterIndex));
        }
        else
        {
            Iterator iter = _bolded.iterator();
            while(iter.hasNext())
                ((ElementAtt)iter.next()).apply();
        }
        if(!changeTo)
        {
            int size = _bolded.size();
            for(int i = size-1; i >= 0; i--)
            {
                ElementAtt ea = (ElementAtt)_bolded.get(i);
                ea.undo();
            }            
        }
        // In the undo branch _local is left false whatever its value before the call.
        if(!changeTo)
            _local = false;
        else
        {
            _localClusters.put(new Integer(clusterIndex),_bolded);
            _bolded = new ArrayList();
        }
    }
    
    /**
     * Pairs an element attribute's regular value (_value) with its bold value (_undoValue). apply
     * writes the regular value through the logging setAttribute and keeps the replaced value for
     * undo. undo writes straight to the element, so its change is not added to the batch.
     */
    private class ElementAtt
    {
        private Element _e;
        private String _att;
        private String _value;
        private Object _undoValue;
        
        public ElementAtt(Element e, String att, String value,
            String undoValue)
        {
            _e = e;
            _att = att;
            _value = value;
            _undoValue = undoValue;
        }
        
        public void apply()
        {
            _undoValue = setAttribute(_e,_att,_value);
        }
        
        public void undo()
        {
            _e.setAttribute(_att,_undoValue);
        }
    }

    /**
     * Returns what Element.setAttribute returns; ElementAtt keeps that as its undo value, and the
     * batch stores it with the new value.
     */
    private Object setAttribute(Element e, String name, Object value)
    {
	Object ret = e.setAttribute(name,value);
	if(_batchUpdate != null)
	    _batchUpdate.add(new ElementAttribute(e,name,value,ret));
	return ret;
    }
    
    /**
     * For each index i, reads the property change + NODE_ATTRS_PROP[i] and writes it to
     * NODE_ATTRS[i]; a missing property leaves the attribute as it is. Values flagged in
     * NODE_ATTRS_INT are parsed with new Integer, which rejects non-numeric text.
     */
    private void setNodeProps(Node n, String change, boolean bold)
    {
        String value;
        for (int i = 0; i < NODE_ATTRS.length; i++) 
        {
            value = _properties.getProperty(change + NODE_ATTRS_PROP[i]);
            if(value != null)
            {
                if(NODE_ATTRS_INT[i])
                    setAttribute(n,NODE_ATTRS[i],
                        new Integer(value));
                else
                {
                    // While bolding, or for a node already in _boldedNodes, fontstyle is written
                    // as bold and the regular value is kept in _bolded so the bold can later be
                    // removed.
                    if(NODE_ATTRS[i].equals("fontstyle") && (bold || _boldedNodes.contains(n)))
                    {
                        _bolded.add(new ElementAtt(n,"fontstyle",value,"bold"));
                        value = "bold";
                    }
                    setAttribute(n,NODE_ATTRS[i],value);
                }
            }
	}
    }
    
    private void setEdgeProps(Edge e, String change, boolean bold)
    {
        String value;
        String bvalue;
        for(int i = 0; i < EDGE_ATTRS.length; i++)
        {
            value = _properties.getProperty(change + EDGE_ATTRS_PROP[i]);
            // The bold variant is the same key with ".bold" appended. It is used only when bold is
            // requested and both keys exist: a base value v with bold value b writes b and records
            // ElementAtt(v, b).
            bvalue = _properties.getProperty(change + EDGE_ATTRS_PROP[i] + ".bold");
            String temp = value;
            if(value != null)
            {
                if(bold && bvalue != null) {
                    _bolded.add(new ElementAtt(e,EDGE_ATTRS[i],value,bvalue));
                    temp = bvalue;
                }
                setAttribute(e,EDGE_ATTRS[i],temp);
            }
        }
    }
    
    /**
     * A hidden node is only shadowed or made invisible, depending on _local. Only a local change
     * can mark a node bold, so a remote bold request passes bold=false down.
     */
    public void setNodeProperties(Node n, NodeState ns, boolean bold, 
        boolean localChange)
    {
        if(ns.getHidden())
        {
            if(!_local)
                setShadow(n);
            else
                setInvis(n);
        }
        else
        {
            if(!ns.getBolded() && bold)
            {
                if(localChange)
                    ns.setBolded(true);
            }
            if(localChange && bold)
                _boldedNodes.add(n);
            
            setNodeProperties(n,ns.getType(),ns.getSatisfied(),ns.getProcessed(),
                localChange && bold);
        }
    }
    
    /**
     * Layers are written in order (default, type, satisfied, processed), so a later layer
     * overrides an earlier one on the same attribute. With _basicProps set it stops after the type
     * layer.
     */
    private void setNodeProperties(Node n, String type, String satisfied, 
        String processed, boolean bold) 
    {
        setNodeProps(n,DEFAULT_NODE,bold);
        setNodeProps(n,"atnvis.node." + type + ".",bold);
        
	if(_basicProps)
	    return;
        
        setNodeProps(n,"atnvis.node.satisfied." + satisfied + ".",bold);
        
	if(!_ignoreProcessing)
	    setNodeProps(n,"atnvis.node.processed." + processed + ".",bold);
    }
    
    public void setEdgeProperties(Edge e, String type, boolean bold)
    {
        // The same layering for edges: type properties override the defaults.
        setEdgeProps(e,DEFAULT_EDGE,bold);
        setEdgeProps(e,"atnvis.edge." + type + ".",bold);
    }
    
    // Use dot to format the graph.
    private void formatGraph(Graph g) 
    {
        Process p = null;
        try 
        {
            // Runs the external dot program found on the PATH; filterGraph sends the graph to it
            // and reads the layout back. Any exception is printed and leaves the graph without
            // that layout, and the finally block ends the process either way.
            p = Runtime.getRuntime().exec("dot");
            GrappaSupport.filterGraph(g, p);
            g.repaint();
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        finally
        {
            if (p != null) p.destroy();
        }
    }

    /**
     * Unlike hideGraph(Graph), this leaves every NodeState as it is and only hides the elements
     * and the remote credentials.
     */
    public void hideGraph() {
        hideSubgraph(_graph);
        _graph.resync();
        _graph.repaint();
        _credentialPanel.removeRemoteCreds();
    }

    public void updateGraph() {
        _graph.resync();
        _graph.repaint();
    }
    
    public void hideGraph(Graph graph)
    {
        _credentialPanel.removeRemoteCreds();
        hideSubgraph(graph);
        
        // Clearing each NodeState lets the next run of updates start from scratch.
        Iterator iter = _nodeStates.values().iterator();
        while(iter.hasNext())
            ((NodeState)iter.next()).clearState();
                
        graph.resync();
        graph.repaint();
    }
    
    private void hideSubgraph(Subgraph subgraph)
    {
        Enumeration nodes = subgraph.nodeElements();
        Enumeration edges = subgraph.edgeElements();
        
        while(nodes.hasMoreElements())
        {
            Node n = (Node)nodes.nextElement();
            setInvis(n);
       }
        while(edges.hasMoreElements())
            setInvis((Edge)edges.nextElement());
    }
    
    /**
     * Writes straight to the element, so these changes do not go into the batch. Setting fontstyle
     * to normal also removes any bold.
     */
    public void setInvis(Element e)
    {
        e.setAttribute("fontstyle", "normal");
        e.setAttribute("style", "invis");
    }
    
    /**
     * Changes whether later hidden nodes are drawn shadowed (false) or invisible (true).
     */
    public void setLocal(boolean local)
    {
        _local = local;
    }
    
    public boolean getLocal()
    {
        return _local;
    }    
}
