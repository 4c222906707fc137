/*
 * Value object for one listing with places, note, date, phone, driver and firm. It is made either
 * from arguments or by parsing the "##"-joined text that toString writes. The icon is a Drawable
 * and is not part of that text, so a parsed copy has a null icon until setIcon is called.
 */
package com.lorritia.mobildefter;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {

    private String caption;
    private String fromPlace;
    private String toPlace;
    private String note;
    private String recordDate;
    private Drawable icon;
    private String telephone;
    private String driverName;
    private String driverFirmName;
    private String driverId;
    private Boolean system;
    private String NoteId;
    /**
     * The argument order differs from the text order: driverId comes first here but tenth in the
     * text.
     */
    public AppInfo(String driverId,String caption, String fromPlace, String toPlace, String note, String recordDate, Drawable icon, String Phone, String DriverName, String FirmName, Boolean system, String NoteId) {
        super();
        this.caption = caption;
        this.fromPlace = fromPlace;
        this.toPlace = toPlace;
        this.note = note;
        this.recordDate = recordDate;
        this.icon = icon;
        this.telephone = Phone;
        this.driverName = DriverName;
        this.driverFirmName = FirmName;
        this.system = system;
        this.driverId = driverId;
        this.NoteId= NoteId;
    }

    /**
     * Expects exactly 11 parts in this order: caption, fromPlace, toPlace, note, recordDate,
     * telephone, driverName, driverFirmName, system, driverId, NoteId, as toString writes them.
     * Any other count leaves every field null. Empty parts, trailing ones too, are kept.
     */
    public AppInfo(String s) {
        // A "##" inside any value adds a part and makes the count miss 11. Null fields are written
        // as the text "null" and read back as that text, not as null.
        String[] value = s.split("##", -1);
        if (value.length == 11) {
            this.caption = value[0];
            this.fromPlace = value[1];
            this.toPlace = value[2];
            this.note = value[3];
            this.recordDate = value[4];
            this.telephone = value[5];
            this.driverName = value[6];
            this.driverFirmName = value[7];
            // Boolean.valueOf is true only for "true", ignoring case, so a stored null or any
            // other text reads back as false.
            this.system = Boolean.valueOf(value[8]);
            this.driverId = value[9];
            this.NoteId = value[10];
        }
    }
    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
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

    public String getTelephone() { return telephone; }

    public String getDriverName() { return driverName; }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getDriverFirmName() {
        return driverFirmName;
    }

    public Boolean isSystem() {
        return system;
    }

    public String getNoteId() {
        return NoteId;
    }

    @Override
    public String toString() {
        // Eleven values are joined by ten "##" separators. An empty note appears as "####" between
        // toPlace and recordDate and survives the split in the parsing constructor.
        return getCaption() + "##" + getFromPlace() + "##" + getToPlace() + "##" + getNote() + "##" + getRecordDate() + "##" + getTelephone() + "##" + getDriverName() + "##" + getDriverFirmName() + "##" + isSystem() + "##" + getDriverId() + "##" + getNoteId();
    }
}
