package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * Stand-in for the CyberGarage UPnP notify listener (see org.cybergarage.upnp.ControlPoint).
 */
public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket packet);
}
