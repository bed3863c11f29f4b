package com.brinonia.myblood.models;

import com.parse.ParseClassName;

/**
 * The test type a RefRange or LabStudies row points to; read only through those pointers.
 */
@ParseClassName("LabTestTypes")
public class LabTestTypes extends ParseObjectEx {

    private static final String name = "name";

    public String getName() {
        return getString(LabTestTypes.name);
    }
}
