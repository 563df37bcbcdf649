package events;

/**
 * Session an event is counted in. Anonymous events carry no user or device identifiers. index is
 * the position in SessionScope.values(); type names the scope's stored session; logType is sent
 * with every event ("lt").
 */
public enum SessionScope {
    NORMAL(0, "normal", "log"),
    ANONYMOUS(1, "anonymous", "x");

    private final int index;
    private final String type;
    private final String logType;

    SessionScope(int index, String type, String logType) {
        this.index = index;
        this.type = type;
        this.logType = logType;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public String getLogType() {
        return logType;
    }
}
