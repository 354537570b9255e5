/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

/**
 * One name and value pair; the element type given to the constructor is not kept.
 */
public class Attribute
{
    private String name;
    private Object value;

    public Attribute(int type, String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return name + " = " + value;
    }
}
