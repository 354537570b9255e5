/*
 * Reads negotiation logs stored as Java properties files and turns them into one ordered list of
 * updates for playback. The public parse reads each side's file through the private parse, which
 * records the subject name and numbered policies on the Visualization. It then walks the update.i
 * entries, adding a ClusterUpdate start marker, NodeUpdate and EdgeUpdate objects, and an end
 * marker. When a right file is given, interleave merges the two lists cluster by cluster. _log and
 * _updates are replaced at the start of each file, so parseNode, parseEdge and collectEvidence
 * only see the file being read.
 */
package com.rentator.atn;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Parses the new style Properties files.
 *
 */

public class PropertyLogParser implements LogParser, VisualizationConstants
{
    private Properties _log;
    private List _updates;
    /**
     * Set by the public parse before any file is read, because the private parse writes names and
     * policies through it.
     */
    private Visualization _vis;

    /**
     * Invoke the parsing of this negotiation
     *
     * @param vis
     *             The visualization object, used as a repository for state.
     * @param left
     *             The file path of the left side log.
     * @param right
     *             The file path of the right side log, or null.
     * @return List
     *             The list of parsed updates
     */
    public List parse(Visualization vis, String left, String right)
    {
        _vis = vis;

        // The left list is kept in a local variable, so the right parse can replace _log and
        // _updates without losing it.
        List leftUpdates = parse(left,LEFT_SIDE);
        if(right!=null)
        {
            return interleave(leftUpdates, parse(right,RIGHT_SIDE));
        }
        return leftUpdates;
    }

    /**
     * Requires leftUpdates to be non-empty with a ClusterUpdate at index 0, since only that
     * element decides which side leads.
     */
    private List interleave(List leftUpdates, List rightUpdates)
    {
        List interleaved = new ArrayList();

        Iterator first;
        Iterator second;

        // the side whose first cluster is local goes first
        if(((ClusterUpdate)leftUpdates.get(0)).getLocal())
        {
            first = leftUpdates.iterator();
            second = rightUpdates.iterator();
        }
        else
        {
            first = rightUpdates.iterator();
            second = leftUpdates.iterator();
        }

        Object tmp;

        // Copy the first side's events up to the end of its first cluster

        while(first.hasNext())
        {
            tmp = first.next();
            interleaved.add(tmp);
            if(tmp instanceof ClusterUpdate)
                if(!((ClusterUpdate)tmp).getStart())
                    break;
        }

        // After the opening cluster, the sides alternate. The second side copies records up to and
        // including its next local end marker, then the first side does the same. Start markers
        // and remote end markers never stop a copy.
        while(first.hasNext() && second.hasNext())
        {
            while(second.hasNext())
            {
                tmp = second.next();
                interleaved.add(tmp);
                if(tmp instanceof ClusterUpdate &&
                   !((ClusterUpdate)tmp).getStart() &&
                   ((ClusterUpdate)tmp).getLocal())
                {
                    break;
                }
            }
            while(first.hasNext())
            {
                tmp = first.next();
                interleaved.add(tmp);
                if(tmp instanceof ClusterUpdate &&
                   !((ClusterUpdate)tmp).getStart() &&
                   ((ClusterUpdate)tmp).getLocal())
                {
                    break;
                }
            }
        }

        // Once either side runs out, the other side's remaining records are appended in their own
        // order.
        if(second.hasNext())
            while(second.hasNext())
                interleaved.add(second.next());
        else if (first.hasNext())
            while(first.hasNext())
                interleaved.add(first.next());

        // One left-to-right pass swaps a local end marker that is directly followed by a remote
        // start marker. For example, [end 1 local, start 2 remote] becomes [start 2 remote, end 1
        // local]. The moved end marker is compared again at i+1, so it can pass several remote
        // starts in a row.
        for(int i = 0; i < interleaved.size()-1; i++)
        {
            Update a = (Update)interleaved.get(i);
            Update b = (Update)interleaved.get(i+1);
            if(a instanceof ClusterUpdate && b instanceof ClusterUpdate)
            {
                ClusterUpdate cua = (ClusterUpdate)a;
                ClusterUpdate cub = (ClusterUpdate)b;

                if(!cua.getStart() && cua.getLocal() &&
                   cub.getStart() && !cub.getLocal() )
                {
                    interleaved.set(i, cub);
                    interleaved.set(i+1, cua);
                }
            }
        }

        return interleaved;
    }

    /**
     * Update 1 is always examined, even without a location key. From 2 on, the loop stops at the
     * first missing update.i.location.
     */
    private List parse(String file, int side)
    {
        _log = new Properties();
        _updates = new ArrayList();

        File input = new File( file );

        // Initialize Property object and load file.
        if( input.exists() )
        {
             // An unreadable or malformed file prints its error and leaves what was read. With
             // update 1 missing, the result is an empty list.
             try (FileInputStream in = new FileInputStream( input )) { _log.load( in ); } catch (Exception e) { e.printStackTrace(); }
        }

        // Set opponent name
        _vis.setName(_log.getProperty("subject"),side);

        // Collects policy.1, policy.2 and so on until the first missing number, so policy.1 and
        // policy.3 yield only policy.1.
        Collection policies = new ArrayList();

        // Set the policies
        for(int i = 1; _log.containsKey("policy."+i); i++)
        {
            policies.add(_log.getProperty("policy."+i));
        }
        _vis.setPolicies(policies, side);

        // Parse each of the updates
        int clusterid = 1;
        boolean local;
        for(int i = 1; _log.containsKey(getKey(i)) || i == 1; i++)
        {
            String loc = _log.getProperty(getKey(i));
            local = true;
            clusterid = i;
            // An update with no update.i.1.type entry adds nothing, not even cluster markers.
            if(_log.containsKey(getKey(i,1)))
            {
                // The location picks the marker's locality. A value other than remote, local or
                // init adds no start marker, but the end marker below is still added, with local
                // true.
                if(loc.equals("remote"))
                {
                    local = false;
                    if(clusterid == i)
                        _updates.add(new ClusterUpdate(i,true,local,side));
                }
                else
                if(loc.equals("local"))
                {
                    local = true;
                    if(clusterid == i)
                        _updates.add(new ClusterUpdate(i,true,local,side));
                }
                else
                if(loc.equals("init"))
                {
                    // The contents of an init update are labelled cluster2 under a start marker
                    // numbered 2. Unless i is itself 2, clusterid then differs from i and no end
                    // marker is added.
                    if(!_log.containsKey(getKey(1,1))) continue;

                    local = true;
                    clusterid = 2;
                    _updates.add(new ClusterUpdate(clusterid,true,local,side));
                }

                // Reads update.i.1, update.i.2 and so on up to the first missing type. Types other
                // than edge and node are skipped but still advance j.
                int j = 1;
                while(_log.containsKey(getKey(i,j)))
                {
                    String tp = _log.getProperty(getKey(i,j));
                    if(tp.equals("edge"))
                    {
                        parseEdge(i,j,local,side,clusterid);
                    }
                    else
                    if(tp.equals("node"))
                    {
                        parseNode(i,j,local,side,clusterid);
                    }
                    j++;
                }

                // The end marker carries the same number and locality as the start; both branches
                // build the same object.
                if(clusterid == i)

                    if(loc.equals("remote"))
                        _updates.add(new ClusterUpdate(i,false,local,side));
                    else
                        _updates.add(new ClusterUpdate(i,false,local,side));
            }
        }
        return _updates;
    }

    /**
     * The name is required. Other values are matched ignoring case and mapped to the label
     * constants, and unrecognised values pass through unchanged.
     */
    private void parseNode(int i, int j, boolean local, int side, int clusterid)
    {
        // A missing name stops the whole parse with a RuntimeException whose message is the
        // prefix, for example update.3.2.
        String prefix = getPrefix(i,j);
        String name = _log.getProperty(prefix+"name");
        if(name == null)
            throw new RuntimeException(prefix);

        // nodeType may be null and is passed on unchanged.
        String ntype = _log.getProperty(prefix+"nodeType");

        String cluster = getCluster(clusterid);

        String sat = _log.getProperty(prefix+"satisfied");
        String proc = _log.getProperty(prefix+"processing");

        // For example, VERIFIER becomes Verifier and an absent value becomes Unprocessed.
        if(proc == null)
            proc = "Unprocessed";
        else
        if(proc.toLowerCase().equals("verifier"))
        {
            proc = "Verifier";
        }
        else
        if(proc.toLowerCase().equals("opponent"))
        {
            proc = "Opponent";
        }
        else
        if(proc.toLowerCase().equals("fully"))
        {
            proc = "Fully";
        }

        // An absent satisfied value becomes Unknown.
        if(sat == null)
            sat = "Unknown";
        else
        if(sat.toLowerCase().equals("satisfied"))
        {
            sat = "Satisfied";
        }
        else
        if(sat.toLowerCase().equals("failed"))
        {
            sat = "Failed";
        }
        else
        if(sat.toLowerCase().equals("unknown"))
        {
            sat = "Unknown";
        }

        NodeUpdate update = new NodeUpdate(name,ntype,cluster, sat, proc,side,local);
        _updates.add(update);
    }

    /**
     * edgeType, parentName and childName are required. The child node travels inside the
     * EdgeUpdate and is not added to the list on its own.
     */
    private void parseEdge(int i, int j, boolean local, int side, int clusterid)
    {
        String prefix = getPrefix(i,j);
        String type = _log.getProperty(prefix+"edgeType");
        String pname = _log.getProperty(prefix+"parentName");

        String cname = _log.getProperty(prefix+"childName");

        if((type == null) || (pname == null) || (cname == null))
            throw new RuntimeException(prefix);

        String ctype = _log.getProperty(prefix+"childType");
        String proc = _log.getProperty(prefix+"childProcessing");
        String sat = _log.getProperty(prefix+"childSatisfied");

        if(ctype == null)
            ctype = "StandardTarget";

        if(proc == null)
            proc = "Unprocessed";
        else
        if(proc.toLowerCase().equals("verifier"))
        {
            proc = "Verifier";
        }
        else
        if(proc.toLowerCase().equals("opponent"))
        {
            proc = "Opponent";
        }
        else
        if(proc.toLowerCase().equals("fully"))
        {
            proc = "Fully";
        }

        if(sat == null)
            sat = "Unknown";
        else
        if(sat.toLowerCase().equals("satisfied"))
        {
            sat = "Satisfied";
        }
        else
        if(sat.toLowerCase().equals("failed"))
        {
            sat = "Failed";
        }
        else
        if(sat.toLowerCase().equals("unknown"))
        {
            sat = "Unknown";
        }
        // A trivial-target child is always Satisfied, whatever childSatisfied says. TRIVIALTARGET
        // with failed gives Satisfied, while ctype keeps its original case.
        if((ctype != null) && (ctype.toLowerCase().equals("trivialtarget")))
        {
            sat = "Satisfied";
        }

        String cluster = getCluster(clusterid);
        NodeUpdate child = new NodeUpdate(cname,ctype,cluster,sat,proc,side,local);

        _updates.add(new EdgeUpdate(pname, child, type, local,
                                    collectEvidence(i,j), side));

    }

    /**
     * Collects evidence.1, evidence.2 and so on up to the first gap, so evidence.1 and evidence.3
     * yield only the first.
     */
    private Collection collectEvidence(int i, int j)
    {
        Collection evidence = new ArrayList();
        int e = 1;
        String prop;
        while (_log.containsKey(prop =
                getPrefix(i,j)+"evidence."+Integer.toString(e)))
        {
            evidence.add(_log.getProperty(prop));
            ++e;
        }
        return evidence;
    }


    /**
     * For i = 3 this gives update.3.location.
     */
    private String getKey(int i)
    {
        return new StringBuffer()
            .append("update.")
            .append(Integer.toString(i))
            .append(".location").toString();
    }

    /**
     * For i = 3, j = 2 this gives update.3.2.type.
     */
    private String getKey(int i, int j)
    {
        return new StringBuffer()
            .append(getPrefix(i,j))
            .append("type").toString();
    }


    /**
     * For i = 3, j = 2 this gives update.3.2. with a trailing dot, ready for a field name.
     */
    private String getPrefix(int i, int j)
    {
        return new StringBuffer()
            .append("update.")
            .append(Integer.toString(i))
            .append(".")
            .append(Integer.toString(j))
            .append(".").toString();
    }

    /**
     * For 3 this gives cluster3, the label shared by the nodes and edges of that cluster.
     */
    private String getCluster(int clusterid)
    {
        return new StringBuffer()
            .append("cluster")
            .append(Integer.toString(clusterid))
            .toString();
    }
}
