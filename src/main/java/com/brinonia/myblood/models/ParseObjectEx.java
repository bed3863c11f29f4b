package com.brinonia.myblood.models;

import com.parse.ParseObject;

/**
 * The base of the app's Parse models (all but User). It adds nothing yet; each subclass carries
 * its own @ParseClassName and is registered in MyBloodApp.
 */
public abstract class ParseObjectEx extends ParseObject {
}
