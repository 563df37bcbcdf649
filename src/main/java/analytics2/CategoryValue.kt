/*
 * Wraps a plain string as a Category2, returning it unchanged as value.
 */
package analytics2

public class CategoryValue(override val value: String) : Category2
