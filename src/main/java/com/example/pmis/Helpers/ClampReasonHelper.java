package com.example.pmis.Helpers;

/**
 * A clamp reason. It is stored with Gson; the reason spinner shows toString, the description.
 */
public class ClampReasonHelper {
    private String description_id, description;

    public ClampReasonHelper(String description_id, String description) {
        this.description_id = description_id;
        this.description = description;
    }

    public String getDescription_id() {
        return description_id;
    }

    @Override
    public String toString() {
        return description;
    }
}
