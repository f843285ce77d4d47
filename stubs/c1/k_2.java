// Stand-in for the Google Mobile Ads SDK (shrunk name of its full-screen content callback):
// b() dismissed, c(error) failed to show, e() shown.
package c1;

public abstract class k_2 {

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void e() {
    }
}
