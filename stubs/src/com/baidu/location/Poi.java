// Stand-in for the Baidu location SDK (not served): a place of interest near a location.
package com.baidu.location;

/**
 * A place of interest near a location.
 */
public class Poi {
    private final String name;

    /** A place called {@code name}. */
    public Poi(String name) {
        this.name = name;
    }

    /** The place's name. */
    public String getName() {
        return name;
    }
}
