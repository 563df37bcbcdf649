/*
 * Defines a generated-style message carrying thirteen metric values: start and end times, an event
 * count, total bytes and count, and min, max, average and sum latency each with a count. A shared
 * default instance is built and registered through j when the class loads, and parseFrom decodes
 * bytes against it via n. q hands out the default, fresh instances or a MetricsMessageBuilder by
 * ordinal. The setters are package-private and each records its field in bitField_.
 */
package com.google.android.gms.internal.mlkit_genai_prompt;

public final class MetricsMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {
    static final MetricsMessage DEFAULT_INSTANCE;
    private long avgLatency_;
    private int avgCount_;
    /**
     * Presence bits, one per setter: startTime 1, endTime 2, eventCount 4, totalBytes 8,
     * totalCount 16, maxLatency 32, maxCount 64, minLatency 128, minCount 256, avgLatency 512,
     * avgCount 1024, sumLatency 2048, sumCount 4096. For example, setting startTime and totalBytes
     * leaves 9, and no code here clears a bit.
     */
    private int bitField_;
    private long endTime_;
    private int eventCount_;
    private long maxLatency_;
    private int maxCount_;
    private long minLatency_;
    private int minCount_;
    private long startTime_;
    private long sumLatency_;
    private int sumCount_;
    private long totalBytes_;
    private int totalCount_;

    static {
        MetricsMessage metricsMessage = new MetricsMessage();
        DEFAULT_INSTANCE = metricsMessage;
        GeneratedMessageLite.j(MetricsMessage.class, metricsMessage);
    }

    /**
     * Private, so within this class instances come only from the static initializer and ordinal 4
     * of q.
     */
    private MetricsMessage() {
    }

    public static MetricsMessage parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistry) throws StreamParseException {
        return (MetricsMessage) GeneratedMessageLite.n(DEFAULT_INSTANCE, bArr, extensionRegistry);
    }

    /**
     * Getters return the stored field without checking bitField_, so a field that is never set
     * reads as 0.
     */
    public final long getAvgLatency() {
        return this.avgLatency_;
    }

    public final int getAvgCount() {
        return this.avgCount_;
    }

    public final long getEndTime() {
        return this.endTime_;
    }

    public final int getEventCount() {
        return this.eventCount_;
    }

    public final long getMaxLatency() {
        return this.maxLatency_;
    }

    public final int getMaxCount() {
        return this.maxCount_;
    }

    public final long getMinLatency() {
        return this.minLatency_;
    }

    public final int getMinCount() {
        return this.minCount_;
    }

    public final long getStartTime() {
        return this.startTime_;
    }

    public final long getSumLatency() {
        return this.sumLatency_;
    }

    public final int getSumCount() {
        return this.sumCount_;
    }

    public final long getTotalBytes() {
        return this.totalBytes_;
    }

    public final int getTotalCount() {
        return this.totalCount_;
    }

    // Dispatches the generated-message operations by their ordinal.
    @Override // com.google.android.gms.internal.mlkit_genai_prompt.GeneratedMessageLite
    protected final Object q(int i, Object obj, Object obj2) {
        // Subtracting one turns ordinal 1 into case zero. Ordinal 1 returns the byte 1, 3 returns
        // k's result built from the default instance, 4 a fresh empty message, 5 a new builder and
        // 6 the shared default. Ordinal 2 and any other value reach throw null, which raises
        // NullPointerException.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                Object[] objects = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
                return GeneratedMessageLite.k(DEFAULT_INSTANCE, "", objects);
            }
            if (i2 == 3) {
                return new MetricsMessage();
            }
            if (i2 != 4) {
                if (i2 != 5) {
                    throw null;
                }
                return DEFAULT_INSTANCE;
            }
            return new MetricsMessageBuilder(null);
        }
        return (byte) 1;
    }

    final void setAvgCount(int i) {
        this.bitField_ |= 1024;
        this.avgCount_ = i;
    }

    final void setAvgLatency(long j) {
        this.bitField_ |= 512;
        this.avgLatency_ = j;
    }

    final void setEndTime(long j) {
        this.bitField_ |= 2;
        this.endTime_ = j;
    }

    final void setEventCount(int i) {
        this.bitField_ |= 4;
        this.eventCount_ = i;
    }

    final void setMaxCount(int i) {
        this.bitField_ |= 64;
        this.maxCount_ = i;
    }

    final void setMaxLatency(long j) {
        this.bitField_ |= 32;
        this.maxLatency_ = j;
    }

    final void setMinCount(int i) {
        this.bitField_ |= 256;
        this.minCount_ = i;
    }

    final void setMinLatency(long j) {
        this.bitField_ |= 128;
        this.minLatency_ = j;
    }

    final void setStartTime(long j) {
        this.bitField_ |= 1;
        this.startTime_ = j;
    }

    final void setSumCount(int i) {
        this.bitField_ |= 4096;
        this.sumCount_ = i;
    }

    final void setSumLatency(long j) {
        this.bitField_ |= 2048;
        this.sumLatency_ = j;
    }

    final void setTotalBytes(long j) {
        this.bitField_ |= 8;
        this.totalBytes_ = j;
    }

    final void setTotalCount(int i) {
        this.bitField_ |= 16;
        this.totalCount_ = i;
    }
}
