/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

/**
 * The base of a GrappaPanel's mouse listener. The stand-in panel sends no mouse events: it has no
 * selection or tooltips, so this class declares no callbacks.
 */
public class GrappaAdapter
{
}
