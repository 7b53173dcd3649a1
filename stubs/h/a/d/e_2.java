package h.a.d;

import h.a.d.q.a_2;
import h.a.d.q.h_2;
import h.a.d.s.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UPnP control point of the CyberGarage library (not served), under the name
 * PageDLNA gives it. A media renderer is a device and is not rebuilt here: discovery reports the
 * renderers registered with the stand-in (register), and actions go to them over HTTP.
 */
public class e_2 {
    public static final List<h.a.d.f_2> knownDevices = new ArrayList<>();

    public final List<h.a.d.q.e_2> notifyListeners = new ArrayList<>();
    public final List<h_2> searchListeners = new ArrayList<>();
    public final List<a_2> deviceListeners = new ArrayList<>();
    public final List<h.a.d.f_2> devices = new ArrayList<>();
    public boolean running;

    /** Makes a renderer known to discovery. */
    public static void register(h.a.d.f_2 device) {
        synchronized (knownDevices) {
            knownDevices.add(device);
        }
    }

    /** Starts the control point. */
    public boolean o() {
        running = true;
        return true;
    }

    /** Searches: each known renderer answers, and a renderer not seen before is added. */
    public void n() {
        if (!running) {
            return;
        }
        List<h.a.d.f_2> found;
        synchronized (knownDevices) {
            found = new ArrayList<>(knownDevices);
        }
        for (h.a.d.f_2 device : found) {
            for (h_2 listener : searchListeners) {
                listener.a(new f_2(device.host));
            }
            if (!devices.contains(device)) {
                devices.add(device);
                for (a_2 listener : deviceListeners) {
                    listener.b(device);
                }
            }
        }
    }

    /** Stops the control point; the devices it found are removed. */
    public boolean p() {
        running = false;
        for (h.a.d.f_2 device : new ArrayList<>(devices)) {
            devices.remove(device);
            for (a_2 listener : deviceListeners) {
                listener.a(device);
            }
        }
        return true;
    }

    public void a(h.a.d.q.e_2 listener) {
        notifyListeners.add(listener);
    }

    public void a(h_2 listener) {
        searchListeners.add(listener);
    }

    /** A listener added after a search hears of the devices found so far. */
    public void a(a_2 listener) {
        deviceListeners.add(listener);
        for (h.a.d.f_2 device : new ArrayList<>(devices)) {
            listener.b(device);
        }
    }
}
