/*
 * Value object for a record of 13 string fields, from a type and title through two dates, two
 * cities, rooms, floors, PackText, Ipk and note to TransUid. It is built either from arguments or
 * by parsing the "##"-joined text of toString. The constructor arguments, the parse indexes and
 * toString share one order, so they must change together. Fields have getters only.
 */
package com.lorritia.mobildefter;

import java.io.Serializable;

public class YukInfo implements Serializable {

    private String TransType;
    private String Ttitle;
    private String Date1;
    private String Date2;
    private String CityName1;
    private String CityName2;
    private String NumberRooms;
    private String Floor1;
    private String Floor2;
    private String PackText;
    private String Ipk;
    private String Note;
    private String TransUid;


    /**
     * The arguments are in the same order as the text, so the toString of an instance built here
     * parses back to equal field values, unless a value holds "##" or is null.
     */
    public YukInfo(String TransType,String Ttitle,String Date1,String Date2,String CityName1,String CityName2,String NumberRooms,String Floor1,String Floor2,String PackText,String Ipk,String Note,String TransUid) {
        super();
        this.TransType = TransType;
        this.Ttitle = Ttitle;
        this.Date1 = Date1;
        this.Date2 = Date2;
        this.CityName1 = CityName1;
        this.CityName2 = CityName2;
        this.NumberRooms = NumberRooms;
        this.Floor1 = Floor1;
        this.Floor2 = Floor2;
        this.PackText = PackText;
        this.Ipk = Ipk;
        this.Note = Note;
        this.TransUid = TransUid;
    }

    public String getTransUid() {
        return TransUid;
    }

    /**
     * Needs exactly 13 parts, otherwise every field stays null. Empty parts, trailing ones too,
     * are kept, so a record with an empty TransUid reads back as well.
     */
    public YukInfo(String s) {
        String[] value = s.split("##", -1);
        // A "##" inside a value such as the note shifts the count and leaves every field null.
        // Null fields written by toString read back as the text "null".
        if (value.length == 13) {

            this.TransType = value[0];
            this.Ttitle = value[1];
            this.Date1 = value[2];
            this.Date2 = value[3];
            this.CityName1 = value[4];
            this.CityName2 = value[5];
            this.NumberRooms = value[6];
            this.Floor1 = value[7];
            this.Floor2 = value[8];
            this.PackText = value[9];
            this.Ipk = value[10];
            this.Note = value[11];
            this.TransUid = value[12];
        }
    }
    public String getTransType() {
        return TransType;
    }

    public String getTtitle() {
        return Ttitle;
    }

    public String getDate1() {
        return Date1;
    }

    public String getDate2() {
        return Date2;
    }

    public String getCityName1() {
        return CityName1;
    }

    public String getCityName2() {
        return CityName2;
    }

    public String getNumberRooms() {
        return NumberRooms;
    }

    public String getFloor1() {
        return Floor1;
    }

    public String getFloor2() {
        return Floor2;
    }

    public String getPackText() {
        return PackText;
    }

    public String getIpk() {
        return Ipk;
    }

    public String getNote() {
        return Note;
    }
    @Override
    public String toString() {
        // Thirteen values are joined by twelve separators, so an empty TransUid ends the text with
        // "##".
        return getTransType() + "##" + getTtitle() + "##" + getDate1() + "##" + getDate2() + "##" + getCityName1() + "##" + getCityName2() + "##" + getNumberRooms()  + "##" + getFloor1()  + "##" + getFloor2()  + "##" + getPackText() + "##" + getIpk() + "##" + getNote() + "##" + getTransUid() ;
    }
}
