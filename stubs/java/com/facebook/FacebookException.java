// Stand-in for Facebook's FacebookException (no Facebook sign-in service here): a failed sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
