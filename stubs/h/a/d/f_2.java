package h.a.d;

/**
 * Stand-in for a UPnP device of the CyberGarage library (see e_2): its friendly name, type, UDN
 * and the AVTransport service at its control URL.
 */
public class f_2 {
    public final String name;
    public final String type;
    public final String udn;
    public final String host;
    public final j avTransport;

    public f_2(String name, String type, String udn, String avTransportControlUrl) {
        this.name = name;
        this.type = type;
        this.udn = udn;
        this.host = android.net.Uri.parse(avTransportControlUrl).getHost();
        this.avTransport = new j("urn:schemas-upnp-org:service:AVTransport:1", avTransportControlUrl);
    }

    /** Friendly name. */
    public String i() {
        return name;
    }

    /** Device type. */
    public String g() {
        return type;
    }

    /** Unique device name. */
    public String x() {
        return udn;
    }

    /** The service of the given type, or null when the device has none. */
    public j f(String serviceType) {
        return avTransport.type.equals(serviceType) ? avTransport : null;
    }
}
