// Stand-in for the Google Mobile Ads SDK (shrunk name of its ad request class): a request with no
// targeting; nothing is sent. a_2 is its builder, c() builds.
package c1;

public class f_2 {

    private f_2() {
    }

    public static class a_2 {

        public f_2 c() {
            return new f_2();
        }
    }
}
