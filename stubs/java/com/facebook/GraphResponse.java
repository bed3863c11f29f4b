// Stand-in for Facebook's GraphResponse (no Graph API here): the answer to a stand-in Graph request.
package com.facebook;

public class GraphResponse {
    /**
     * The stand-in's /me answer never fails.
     */
    public FacebookRequestError getError() {
        return null;
    }
}
