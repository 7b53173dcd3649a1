package h.a.d.q;

import h.a.d.s.f_2;

/**
 * Stand-in for the UPnP notify listener of the CyberGarage library (see h.a.d.e_2).
 */
public interface e_2 {
    void a(f_2 packet);
}
