package org.cybergarage.upnp;

/**
 * Stand-in for the UPnP status of the CyberGarage library (see ControlPoint): the HTTP code and message of
 * an action's answer.
 */
public class UPnPStatus {
    public int code;
    public String description;

    public String getDescription() {
        return description;
    }
}
