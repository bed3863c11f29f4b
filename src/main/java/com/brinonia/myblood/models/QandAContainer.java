/*
 * Pairs a string id with a string-to-string map; it stores and returns the given map itself, so
 * changes made through either reference are shared.
 */
package com.brinonia.myblood.models;

import java.util.HashMap;

public class QandAContainer {

    String id;
    HashMap<String, String> hm;

    public QandAContainer(String id, HashMap<String, String> hm) {
        this.id = id;
        this.hm = hm;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return this.id;
    }

    public void setHasMap(HashMap<String, String> hm ){
        this.hm = hm;
    }

    public HashMap<String, String> getHashMap(){
        return this.hm;
    }
}
