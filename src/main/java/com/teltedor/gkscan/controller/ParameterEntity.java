/*
 * Maps integer option codes to display labels, built through chained addOption calls. Keys and
 * labels are read out of a HashMap, so their order follows hashing rather than insertion. Both
 * lists come from the same map, so while it is unmodified their orders match each other.
 */
package com.teltedor.gkscan.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterEntity implements Serializable {
    private Map<Integer,String> optionMap = new HashMap<>();

    /**
     * Adding a key that already exists replaces its label.
     */
    public ParameterEntity addOption(Integer key,String value){
        optionMap.put(key,value);
        return this;
    }

    /**
     * Returns the internal map itself, so changes made through it change this entity.
     */
    public Map<Integer, String> getOptionMap() {
        return optionMap;
    }

    public List<Integer> getOptionKeys(){
        List<Integer> keys = new ArrayList<>();
        for(Map.Entry<Integer, String> entry : optionMap.entrySet()){
            keys.add(entry.getKey());
        }
        return keys;
    }

    public List<String> getOptionValues(){
        List<String> values = new ArrayList<>();
        for(String value : optionMap.values()){
            values.add(value);
        }
        return values;
    }

    /**
     * The int is boxed for the lookup; a key that is not present returns null.
     */
    public String getValue(int key){
        return optionMap.get(key);
    }
}
