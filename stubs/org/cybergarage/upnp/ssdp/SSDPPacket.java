package org.cybergarage.upnp.ssdp;

/**
 * Stand-in for a CyberGarage discovery packet (see org.cybergarage.upnp.ControlPoint): who answered.
 */
public class SSDPPacket {
    public final String remoteAddress;

    public SSDPPacket(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }
}
