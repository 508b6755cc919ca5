/*
 * Holds four string values, dxNumber, unitid, ssid and d, with a getter and setter for each and a
 * toString that prints all four in one bracketed line.
 */
package com.gartetor.document;

public class BookDownloadAssistInfo {

    private String dxNumber;

    private String unitid;

    private String ssid;

    private String d;

    public String getDxNumber() {
        return dxNumber;
    }

    /**
     * The parameter is named bookNumber, but the value is stored in the dxNumber field and
     * returned by getDxNumber.
     */
    public void setDxNumber(String bookNumber) {
        this.dxNumber = bookNumber;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "BookDownloadAssistInfo [dxNumber=" + dxNumber + ", unitid=" + unitid + ", ssid=" 
                + ssid + ", d=" + d + "]";
    }
}
