package com.example.pmis.Helpers;

import android.location.Location;

/**
 * A location assigned to the conductor. It is stored with Gson, so its fields are its stored form:
 * plain values, the coordinates among them. The location spinners show toString, the location's
 * name.
 */
public class LocationsHelper {
    private String streetName, locationName, locationId, slots;
    private double latitude, longitude;

    public LocationsHelper(String streetName, String locationName, String locationId, String slots, Location location) {
        this.streetName = streetName;
        this.locationName = locationName;
        this.locationId = locationId;
        this.slots = slots;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public String getStreetName() {
        return streetName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getSlots() {
        return slots;
    }

    @Override
    public String toString() {
        return locationName;
    }
}
