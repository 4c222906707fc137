/*
 * Value object for a record of 34 string fields. These cover two dates, two cities with ids and
 * districts, rooms and floors, price, person and firm details, caption, note, status, confirm
 * date, rating texts and several id and firm fields. It is built either from arguments or by
 * parsing the "##"-joined text of toString. Every field has a getter and no setter, so an instance
 * does not change after construction. The constructor arguments, the parse indexes and toString
 * share one order, so adding a field means changing all three together along with the count 34.
 */
package com.lorritia.mobildefter;

import java.io.Serializable;

public class TeklifInfo implements Serializable {

    private String Id;
    private String Date1;
    private String Date2;
    private String CityName1;
    private String CityName2;
    private String NumberRooms;
    private String Floor1;
    private String Floor2;
    private String CityId1;
    private String CityId2;
    private String NoteId;
    private String District1;
    private String District2;
    private String Price;
    private String RegDate;
    private String PersonName;
    private String DistrictName1;
    private String DistrictName2;
    private String PersonPhone;
    private String OfferFirm;
    private String PersonImg;
    private String Caption;
    private String Note;
    private String Status;
    private String StatusText;
    private String JbfrtId;
    private String TrfrjId;
    private String TFirm;
    private String FFirm;
    private String RateType;
    private String Rating;
    private String RatingTxt;
    private String RtCnt;
    private String ConfirmDate;

    /**
     * The parameters follow the text order, not the field declaration order: ConfirmDate comes
     * right after StatusText, as at index 25 of the text.
     */
    public TeklifInfo(String Id,String Date1,String Date2,String CityName1,String CityName2,String NumberRooms,String Floor1,String Floor2,String CityId1,String CityId2,String NoteId,String District1,String District2,String Price,String RegDate,String PersonName,String DistrictName1,String DistrictName2,String PersonPhone,String OfferFirm,String PersonImg,String Caption,String Note,String Status,String StatusText,String ConfirmDate,String JbfrtId,String TrfrjId,String TFirm,String FFirm,String RateType,String Rating,String RatingTxt,String RtCnt) {
        super();
        this.Id = Id;
        this.Date1 = Date1;
        this.Date2 = Date2;
        this.CityName1 = CityName1;
        this.CityName2 = CityName2;
        this.NumberRooms = NumberRooms;
        this.Floor1 = Floor1;
        this.Floor2 = Floor2;
        this.CityId1 = CityId1;
        this.CityId2 = CityId2;
        this.NoteId = NoteId;
        this.District1 = District1;
        this.District2 = District2;
        this.Price = Price;
        this.RegDate = RegDate;
        this.PersonName = PersonName;
        this.DistrictName1 = DistrictName1;
        this.DistrictName2 = DistrictName2;
        this.PersonPhone = PersonPhone;
        this.OfferFirm = OfferFirm;
        this.PersonImg = PersonImg;
        this.Caption = Caption;
        this.Note = Note;
        this.Status = Status;
        this.StatusText = StatusText;
        this.ConfirmDate = ConfirmDate;
        this.JbfrtId=JbfrtId;
        this.TrfrjId=TrfrjId;
        this.TFirm=TFirm;
        this.FFirm=FFirm;
        this.RateType=RateType;
        this.Rating=Rating;
        this.RatingTxt=RatingTxt;
        this.RtCnt=RtCnt;
    }

    public TeklifInfo(String s) {
        // Without a limit argument, split drops trailing empty parts, while empty parts in the
        // middle are kept. Example: a text ending "##4.5####", with RatingTxt and RtCnt empty,
        // splits to 32 parts and leaves every field null.
        String[] value = s.split("##");
        // Any count other than 34 leaves every field null, and a "##" inside a value such as the
        // note also shifts the count. Null fields written by toString come back as the text
        // "null".
        if (value.length == 34) {

            this.Id = value[0];
            this.Date1 = value[1];
            this.Date2 = value[2];
            this.CityName1 = value[3];
            this.CityName2 = value[4];
            this.NumberRooms = value[5];
            this.Floor1 = value[6];
            this.Floor2 = value[7];
            this.CityId1 = value[8];
            this.CityId2 = value[9];
            this.NoteId = value[10];
            this.District1 = value[11];
            this.District2 = value[12];
            this.Price = value[13];
            this.RegDate = value[14];
            this.PersonName = value[15];
            this.DistrictName1 = value[16];
            this.DistrictName2 = value[17];
            this.PersonPhone = value[18];
            this.OfferFirm = value[19];
            this.PersonImg = value[20];
            this.Caption = value[21];
            this.Note = value[22];
            this.Status = value[23];
            this.StatusText = value[24];
            // ConfirmDate is read at index 25, between StatusText and JbfrtId, matching toString.
            // The field declarations put it last, which does not matter.
            this.ConfirmDate = value[25];
            this.JbfrtId=value[26];
            this.TrfrjId=value[27];
            this.TFirm=value[28];
            this.FFirm=value[29];
            this.RateType=value[30];
            this.Rating=value[31];
            this.RatingTxt=value[32];
            this.RtCnt=value[33];
        }
    }
    /**
     * After a rejected parse, every getter returns null, so callers see a record with no id rather
     * than an error.
     */
    public String getId() {
        return Id;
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

    public String getCityId1() {
        return CityId1;
    }

    public String getCityId2() {
        return CityId2;
    }

    public String getNoteId() {
        return NoteId;
    }

    public String getDistrict1() {
        return District1;
    }

    public String getDistrict2() {
        return District2;
    }

    public String getPrice() { return Price; }

    public String getRegDate() { return RegDate; }

    public String getPersonName() {
        return PersonName;
    }

    public String getDistrictName1() {
        return DistrictName1;
    }

    public String getDistrictName2() {
        return DistrictName2;
    }

    public String getPersonPhone() {
        return this.PersonPhone;
    }

    public String getOfferFirm() {
        return this.OfferFirm;
    }

    public String getPersonImg() {
        return PersonImg;
    }

    public String getCaption() {
        return this.Caption;
    }

    public String getNote() {
        return this.Note;
    }

    public String getStatusText() {
        return this.StatusText;
    }

    public String getStatus() {
        return this.Status;
    }

    public String getConfirmDate() {
        return this.ConfirmDate;
    }

    public String getJbfrtId() {
        return this.JbfrtId;
    }

    public String getTrfrjId() {
        return this.TrfrjId;
    }

    public String getTFirm() {
        return this.TFirm;
    }

    public String getFFirm() {
        return this.FFirm;
    }

    public String getRateType() {
        return RateType;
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
        // Thirty-four values are joined by thirty-three separators, in the same order the string
        // constructor reads them. A null field is written as "null", which keeps that part
        // non-empty.
        return getId() + "##" + getDate1() + "##" + getDate2() + "##" + getCityName1() + "##" + getCityName2() + "##" + getNumberRooms() + "##" + getFloor1()  + "##" + getFloor2()  + "##" + getCityId1()  + "##" + getCityId2()  + "##" + getNoteId() + "##" + getDistrict1() + "##" + getDistrict2() + "##" + getPrice() + "##" + getRegDate() + "##" + getPersonName() + "##" + getDistrictName1() + "##" + getDistrictName2() + "##" + getPersonPhone() + "##" + getOfferFirm() + "##" + getPersonImg() + "##" + getCaption() + "##" + getNote() + "##" + getStatus() + "##" + getStatusText()+ "##" + getConfirmDate() + "##" + getJbfrtId() + "##" + getTrfrjId() + "##" + getTFirm() + "##" + getFFirm() + "##" + getRateType()+ "##" + getRating() + "##" + getRatingTxt() + "##" + getRtCnt() ;
    }
}
