package h.a.d.s;

/**
 * Stand-in for a discovery packet of the CyberGarage library (see h.a.d.e_2): who answered.
 */
public class f_2 {
    public final String remoteAddress;

    public f_2(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /** The address of the device that sent it. */
    public String k() {
        return remoteAddress;
    }
}
