package org.cybergarage.upnp;

/**
 * Stand-in for a UPnP device of the CyberGarage library (see ControlPoint): its friendly name, type, UDN
 * and the AVTransport service at its control URL.
 */
public class Device {
    public final String name;
    public final String type;
    public final String udn;
    public final String host;
    public final Service avTransport;

    public Device(String name, String type, String udn, String avTransportControlUrl) {
        this.name = name;
        this.type = type;
        this.udn = udn;
        this.host = android.net.Uri.parse(avTransportControlUrl).getHost();
        this.avTransport = new Service("urn:schemas-upnp-org:service:AVTransport:1", avTransportControlUrl);
    }

    public String getFriendlyName() {
        return name;
    }

    public String getDeviceType() {
        return type;
    }

    public String getUDN() {
        return udn;
    }

    /** The service of the given type, or null when the device has none. */
    public Service getService(String serviceType) {
        return avTransport.type.equals(serviceType) ? avTransport : null;
    }
}
