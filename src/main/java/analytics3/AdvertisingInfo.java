package analytics3;

/**
 * The advertising id and its limit-tracking flag. This build reads no advertising id, so both stay
 * null and are left out of the events.
 */
class AdvertisingInfo {
    private String adId;
    private Boolean limitAdTracking;

    String getAdId() {
        return adId;
    }

    Boolean isLimitAdTracking() {
        return limitAdTracking;
    }
}
