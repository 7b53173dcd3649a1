package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CyberGarage UPnP control point (not served). A media renderer is a device and
 * is not rebuilt here: discovery reports the renderers registered with the stand-in (register),
 * and actions go to them over HTTP.
 */
public class ControlPoint {
    public static final List<Device> knownDevices = new ArrayList<>();

    public final List<NotifyListener> notifyListeners = new ArrayList<>();
    public final List<SearchResponseListener> searchListeners = new ArrayList<>();
    public final List<DeviceChangeListener> deviceListeners = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public boolean running;

    /** Makes a renderer known to discovery. */
    public static void register(Device device) {
        synchronized (knownDevices) {
            knownDevices.add(device);
        }
    }

    public boolean start() {
        running = true;
        return true;
    }

    /** Each known renderer answers, and a renderer not seen before is added. */
    public void search() {
        if (!running) {
            return;
        }
        List<Device> found;
        synchronized (knownDevices) {
            found = new ArrayList<>(knownDevices);
        }
        for (Device device : found) {
            for (SearchResponseListener listener : searchListeners) {
                listener.deviceSearchResponseReceived(new SSDPPacket(device.host));
            }
            if (!devices.contains(device)) {
                devices.add(device);
                for (DeviceChangeListener listener : deviceListeners) {
                    listener.deviceAdded(device);
                }
            }
        }
    }

    /** Stops; the devices it found are removed. */
    public boolean stop() {
        running = false;
        for (Device device : new ArrayList<>(devices)) {
            devices.remove(device);
            for (DeviceChangeListener listener : deviceListeners) {
                listener.deviceRemoved(device);
            }
        }
        return true;
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchListeners.add(listener);
    }

    /** A listener added after a search hears of the devices found so far. */
    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceListeners.add(listener);
        for (Device device : new ArrayList<>(devices)) {
            listener.deviceAdded(device);
        }
    }
}
