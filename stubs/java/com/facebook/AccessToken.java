// Stand-in for Facebook's AccessToken (no Facebook sign-in service here): the stand-in sign-in's token, carrying the signed-in profile.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    final JSONObject profile;

    AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
