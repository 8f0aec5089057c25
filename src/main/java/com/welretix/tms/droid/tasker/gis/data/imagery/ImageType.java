/*
 * Pairs an image kind's key with its display name; equals and hashCode read only the key, so two
 * types sharing a key merge in a HashSet or HashMap even when their names differ.
 */
package com.welretix.tms.droid.tasker.gis.data.imagery;

/**
 * A kind of downloaded map image, such as NDVI; two are equal when their keys are.
 */
public class ImageType {

    public final String key;
    public final String name;

    public ImageType(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageType && ((ImageType) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
