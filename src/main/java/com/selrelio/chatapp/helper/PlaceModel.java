/*
 * A plain place record with public fields and matching getters and setters; code may use either,
 * as ChatView writes the fields directly.
 */
package com.selrelio.chatapp.helper;

import java.io.Serializable;

/**
 * A picked place. It travels as the "location" extra between LocationActivity, PickerActivity and
 * LocationDetailActivity, so it stays Serializable.
 */
public class PlaceModel implements Serializable {
    /**
     * Fixed so that a serialized instance still reads after the class is recompiled; change it
     * only when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled from the two halves of a location message's media in ChatView.
     */
    public double latitude;
    public double longitude;
    public String address;
    public String name;
    /**
     * Icon URL of the venue category, or null when the venue has none.
     */
    public String link;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
