// Stand-in for the Google Mobile Ads SDK (shrunk name of its interstitial load callback):
// a(error) load failed, b(ad) loaded with a j1.a_2.
package j1;

import c1.l_2;

public abstract class b_2 {

    public void a(l_2 error) {
    }

    public void b(Object ad) {
    }
}
