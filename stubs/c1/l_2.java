// Stand-in for the Google Mobile Ads SDK (shrunk name of its load error class): the error a failed
// ad load reports.
package c1;

public class l_2 extends a_2 {

    public l_2(int code, String message) {
        super(code, message);
    }
}
