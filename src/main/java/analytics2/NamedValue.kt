package analytics2

public abstract class NamedValue(
    name: String,
) {
    /**
     * The raw name is exposed as a CategoryValue, so it can serve as a Category2.
     */
    public val name: CategoryValue = CategoryValue(name)

    /** The same name, for callers that read it as the category. */
    public val category: CategoryValue get() = name
}
