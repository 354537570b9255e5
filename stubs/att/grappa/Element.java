/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named graph element with its attributes. The play thread writes attributes while the panel
 * paints them, so the maps are concurrent ones.
 */
public abstract class Element
{
    /** When true, getAttributePairs lists the default attributes too. */
    public boolean printAllAttributes = false;

    private String name;
    private Map attributes = new ConcurrentHashMap();
    private Map defaults = new ConcurrentHashMap();

    protected Element(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Sets the value and returns the one it replaced; null removes the attribute.
     */
    public Object setAttribute(String name, Object value)
    {
        return value == null ? attributes.remove(name) : attributes.put(name, value);
    }

    public Object setAttribute(Attribute attr)
    {
        return setAttribute(attr.getName(), attr.getValue());
    }

    /**
     * A value that counts while the element has none of its own under that name.
     */
    public void setDefaultAttribute(String name, Object value)
    {
        defaults.put(name, value);
    }

    public Object getAttributeValue(String name)
    {
        Object value = attributes.get(name);
        return value != null ? value : defaults.get(name);
    }

    /** The element's own attributes, as dot writes them. */
    Map getLocalAttributes()
    {
        return attributes;
    }

    public Enumeration getAttributePairs()
    {
        Vector pairs = new Vector();
        Map all = new ConcurrentHashMap(attributes);
        if (printAllAttributes) {
            for (Object key : defaults.keySet()) {
                if (!all.containsKey(key)) all.put(key, defaults.get(key));
            }
        }
        for (Object key : all.keySet()) pairs.add(new Attribute(0, (String)key, all.get(key)));
        return pairs.elements();
    }

    public String toString()
    {
        return name;
    }
}
