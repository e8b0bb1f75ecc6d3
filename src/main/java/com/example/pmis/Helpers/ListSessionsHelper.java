/*
 * Carries one session's values as Strings, each exactly as passed in and read back unchanged by
 * its getter.
 */
package com.example.pmis.Helpers;

/**
 * One parking session row. The third value, the session id, is what getSessionIdList returns and
 * what the details screen sends as session_id; vehicleId is the vehicle's own id.
 */
public class ListSessionsHelper {
    /**
     * No field is final or checked, so a null passed in comes back from its getter as null.
     */
    private String plateNumberList, locationList, sessionIdList, startTimeList, streetList, slotsList,
            endTimeList, startDeviceList, endDeviceList, sessionCheck, invoiceRef, outstandingBalance, vehicleId;

    /**
     * The constructor takes thirteen String arguments by position: plate, location, session id,
     * start time, street, slots, end time, start device, end device, session check, invoice
     * reference, outstanding balance, vehicle id. Because every one of them is a String, two
     * swapped arguments still compile and only show up as wrong values in the rows.
     */
    public ListSessionsHelper(String plateNumberList, String locationList, String sessionIdList, String startTimeList,
                              String streetList, String slotsList, String endTimeList, String startDeviceList,
                              String endDeviceList, String sessionCheck, String invoiceRef, String outstandingBalance,
                              String vehicleId) {
        this.plateNumberList = plateNumberList;
        this.locationList = locationList;
        this.sessionIdList = sessionIdList;
        this.startTimeList = startTimeList;
        this.streetList = streetList;
        this.slotsList = slotsList;
        this.endTimeList = endTimeList;
        this.startDeviceList = startDeviceList;
        this.endDeviceList = endDeviceList;
        this.sessionCheck = sessionCheck;
        this.invoiceRef = invoiceRef;
        this.outstandingBalance = outstandingBalance;
        this.vehicleId = vehicleId;
    }

    public String getPlateNumberList() {
        return plateNumberList;
    }

    public String getLocationList() {
        return locationList;
    }

    public String getSessionIdList() {
        return sessionIdList;
    }

    public String getStartTimeList() {
        return startTimeList;
    }

    public String getStreetList() {
        return streetList;
    }

    public String getSlotsList() {
        return slotsList;
    }

    public String getEndTimeList() {
        return endTimeList;
    }

    public String getStartDeviceList() {
        return startDeviceList;
    }

    public String getEndDeviceList() {
        return endDeviceList;
    }

    public String getSessionCheck() {
        return sessionCheck;
    }

    public String getInvoiceRef() {
        return invoiceRef;
    }

    /**
     * The balance is kept as text, so any arithmetic on it must parse it first.
     */
    public String getOutstandingBalance() {
        return outstandingBalance;
    }

    public String getVehicleId() {
        return vehicleId;
    }
}
