package h.a.d;

/**
 * Stand-in for the UPnP status of the CyberGarage library (see e_2): the HTTP code and message of
 * an action's answer.
 */
public class o {
    public int code;
    public String description;

    /** Description. */
    public String b() {
        return description;
    }
}
