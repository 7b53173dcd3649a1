package org.cybergarage.upnp;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a UPnP service of the CyberGarage library (see ControlPoint): the AVTransport actions at
 * its control URL.
 */
public class Service {
    public static final List<String> AV_TRANSPORT_ACTIONS = Arrays.asList("SetAVTransportURI", "Play", "Pause", "Stop");

    public final String type;
    public final String controlUrl;

    public Service(String type, String controlUrl) {
        this.type = type;
        this.controlUrl = controlUrl;
    }

    /** The named action, or null when the service has none. */
    public Action getAction(String actionName) {
        return AV_TRANSPORT_ACTIONS.contains(actionName) ? new Action(this, actionName) : null;
    }
}
