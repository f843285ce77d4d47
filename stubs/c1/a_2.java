// Stand-in for the Google Mobile Ads SDK (shrunk name of its ad error class): a code and a message.
package c1;

public class a_2 {

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
