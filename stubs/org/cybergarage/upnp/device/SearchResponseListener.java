package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Stand-in for the CyberGarage UPnP search response listener (see org.cybergarage.upnp.ControlPoint).
 */
public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket packet);
}
