/*
 * Value object for a driver listing with places, note, contact, two coordinate pairs held as
 * strings, a note id and rating texts. It is built either from arguments or by parsing the
 * "##"-joined text of toString. The image string is not part of that text, so a parsed copy has a
 * null image until setImage is called. Setters exist only for the image, driverId and the
 * coordinates, so the rest is fixed after construction.
 */
package com.lorritia.mobildefter;

import java.io.Serializable;

public class DriverInfo implements Serializable {

    private String caption;
    private String fromPlace;
    private String toPlace;
    private String note;
    private String recordDate;
    private String image;
    private String telephone;
    private String driverName;
    private String driverFirmName;
    private String driverId;
    private Boolean system;
    private String Latitude;
    private String Longitude;
    private String Latitudeb;
    private String Longitudeb;
    private String NoteId;
    private String RatingTxt;
    private String RtCnt;
    private String Rating;

    /**
     * The positional order differs from the text: driverId comes first here but twelfth in the
     * text. The coordinates come as Lat, Longi, Latb, Longib after system.
     */
    public DriverInfo(String driverId, String caption, String fromPlace, String toPlace, String note, String recordDate, String image, String Phone, String DriverName, String FirmName, Boolean system,String Lat,String Longi,String Latb,String Longib, String NoteId,String Rating,String RatingTxt,String RtCnt) {
        super();
        this.driverId = driverId;
        this.caption = caption;
        this.fromPlace = fromPlace;
        this.toPlace = toPlace;
        this.note = note;
        this.recordDate = recordDate;
        this.image = image;
        this.telephone = Phone;
        this.driverName = DriverName;
        this.driverFirmName = FirmName;
        this.system = system;
        // Fields are assigned in a different order than the parameters, but each goes to its
        // matching field, so the order of these lines does not matter.
        this.Longitude = Longi;
        this.Latitude = Lat;
        this.Longitudeb = Longib;
        this.Latitudeb = Latb;
        this.NoteId=NoteId;
        this.Rating=Rating;
        this.RatingTxt=RatingTxt;
        this.RtCnt=RtCnt;
    }

    /**
     * Expects exactly 18 parts in this order: caption, fromPlace, toPlace, note, recordDate,
     * telephone, driverName, driverFirmName, system, Latitude, Longitude, driverId, Latitudeb,
     * Longitudeb, NoteId, Rating, RatingTxt, RtCnt, as toString writes them. Any other count
     * leaves every field null. Empty parts, trailing ones too, are kept, and a "##" inside any
     * value adds a part.
     */
    public DriverInfo(String s) {
        // Only the count is checked, so null fields written by toString come back as the text
        // "null", not as null.
        String[] value = s.split("##", -1);
        if (value.length == 18) {

            this.caption = value[0];
            this.fromPlace = value[1];
            this.toPlace = value[2];
            this.note = value[3];
            this.recordDate = value[4];
            this.telephone = value[5];
            this.driverName = value[6];
            this.driverFirmName = value[7];
            // Only "true", in any case, gives true; "null" or any other text gives false.
            this.system = Boolean.valueOf(value[8]);
            this.Latitude = value[9];
            this.Longitude = value[10];
            // driverId sits between the two coordinate pairs in the text, so index 11 here must
            // match its place in toString.
            this.driverId = value[11];
            this.Latitudeb = value[12];
            this.Longitudeb = value[13];
            this.NoteId = value[14];
            this.Rating=value[15];
            this.RatingTxt=value[16];
            this.RtCnt=value[17];
        }
    }

    public String getCaption() {
        return caption;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public String getNote() {
        return note;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTelephone() { return telephone; }

    public String getDriverName() { return driverName; }

    public String getDriverFirmName() { return driverFirmName; }

    public String getLatitude() {
        return this.Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }

    public String getLongitude() {
        return this.Longitude;
    }

    public void setLongitude(String longitude) { this.Longitude = longitude; }

    public Boolean isSystem() {
        return system;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getLongitudeb() {
        return Longitudeb;
    }

    public String getNoteId() {
        return NoteId;
    }

    public void setLongitudeb(String longitudeb) {
        Longitudeb = longitudeb;
    }

    public String getLatitudeb() {
        return Latitudeb;
    }

    public void setLatitudeb(String latitudeb) {
        Latitudeb = latitudeb;
    }
    public String getRatingTxt() {
        return RatingTxt;
    }

    public String getRating() {
        return Rating;
    }

    public String getRtCnt() {
        return RtCnt;
    }
    @Override
    public String toString() {
        // Eighteen values are joined by seventeen separators. Passing this text to the string
        // constructor keeps every field but the image. Example: a latitude of "41.0" and an empty
        // longitude write "41.0####" before driverId.
        return getCaption() + "##" + getFromPlace() + "##" + getToPlace() + "##" + getNote() + "##" + getRecordDate() + "##" + getTelephone() + "##" + getDriverName() + "##" + getDriverFirmName() + "##" + isSystem() + "##" + getLatitude() + "##" + getLongitude() + "##" + getDriverId() + "##" + getLatitudeb() + "##" + getLongitudeb() + "##" + getNoteId() + "##" + getRating() + "##" + getRatingTxt() + "##" + getRtCnt();
    }
}
