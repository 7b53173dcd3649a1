package h.a.d;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a UPnP service of the CyberGarage library (see e_2): the AVTransport actions at
 * its control URL.
 */
public class j {
    public static final List<String> AV_TRANSPORT_ACTIONS = Arrays.asList("SetAVTransportURI", "Play", "Pause", "Stop");

    public final String type;
    public final String controlUrl;

    public j(String type, String controlUrl) {
        this.type = type;
        this.controlUrl = controlUrl;
    }

    /** The named action, or null when the service has none. */
    public a_2 a(String actionName) {
        return AV_TRANSPORT_ACTIONS.contains(actionName) ? new a_2(this, actionName) : null;
    }
}
