/*
 * Empty interface with no members; implementing it adds no behavior.
 */
package functional;

public interface EmptyMarker {
}
