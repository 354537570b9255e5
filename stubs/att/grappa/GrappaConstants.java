/*
 * Stand-in for the Grappa graph library (att.grappa), which no package registry serves.
 * Written from this project's callers only; see README.md.
 */
package att.grappa;

/**
 * The project's constant interfaces extend this one; they use none of its values.
 */
public interface GrappaConstants
{
}
