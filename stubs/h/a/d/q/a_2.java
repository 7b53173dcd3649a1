package h.a.d.q;

import h.a.d.f_2;

/**
 * Stand-in for the UPnP device change listener of the CyberGarage library (see h.a.d.e_2):
 * a reports a removed device, b an added one.
 */
public interface a_2 {
    void a(f_2 device);

    void b(f_2 device);
}
