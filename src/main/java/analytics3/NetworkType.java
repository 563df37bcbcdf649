/*
 * Enumerates network connection kinds, each paired with the lowercase name that getTypeName
 * returns.
 */
package analytics3;

public enum NetworkType {
    OFF("off"),
    CELLULAR("cellular"),
    WIFI("wifi"),
    VPN("vpn"),
    SATELLITE("satellite");

    private final String mTypeName;

    NetworkType(final String typeName) {
        this.mTypeName = typeName;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
