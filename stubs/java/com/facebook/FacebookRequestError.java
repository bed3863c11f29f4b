// Stand-in for Facebook's FacebookRequestError (no Graph API here): a Graph request's error; the stand-in's requests never fail.
package com.facebook;

public interface FacebookRequestError {
    String getErrorUserMessage();
}
