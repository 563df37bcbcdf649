package analytics3;

/**
 * Release channels such as alpha, beta, release candidate (rc) channels
 * or release channel
 */
public enum ReleaseChannel {
    /**
     * Each constant keeps a lowercase string name in mName.
     */
    LOCAL("local"),
    ALPHA("alpha"),
    BETA("beta"),
    RC("rc"),
    RELEASE("release");
    private final String mName;

    ReleaseChannel(String name) {
        mName = name;
    }
}
