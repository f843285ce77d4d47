// Stand-in for the User Messaging Platform: the error a consent request or form reports
// (a code and a message).
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
