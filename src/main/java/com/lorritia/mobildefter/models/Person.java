package com.lorritia.mobildefter.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Person implements Serializable {

    private String Person_Id,Person_Name,Person_Email,Person_Password, chat_id, Person_Img;
    private String isEnak;

    public Person(JSONObject json,String email, String password, String chatid, String personImg, String isLorritia) {
        try {
            this.Person_Id = json.getString("Person_Id");
            this.Person_Name = json.getString("Person_Name");
            this.Person_Email = email;
            this.Person_Password = password;
            this.chat_id = chatid;
            this.Person_Img = personImg;
            this.isEnak = isLorritia;
        } catch (Exception e) {}
    }

    @Override
    public String toString() {
        return this.getPerson_Id() + "##" + this.getPerson_Name() + "##" + this.getPerson_Email() + "##" + this.getPerson_Password() + "##" + this.getChat_id() + "##" + this.getPerson_Img() + "##" + this.getIsEnak();

    }

    public Person(String string) {
        String[] split = string.split("##", -1);
        if(split.length == 7){
            this.Person_Id = split[0];
            this.Person_Name = split[1];
            this.Person_Email = split[2];
            this.Person_Password = split[3];
            this.chat_id = split[4];
            this.Person_Img = split[5];
            this.isEnak = split[6];
        }
    }

    public void setIsEnak(String isEnak) {
    }

    public String getIsEnak() {
        return isEnak;
    }

    public String getPerson_Id() {
        return Person_Id;
    }

    public void setPerson_Id(String person_Id) {
        Person_Id = person_Id;
    }

    public String getPerson_Name() {
        return Person_Name;
    }

    public void setPerson_Name(String person_Name) {
        Person_Name = person_Name;
    }

    public String getPerson_Email() {
        return Person_Email;
    }

    public void setPerson_Email(String person_Email) {
        Person_Email = person_Email;
    }

    public String getPerson_Password() {
        return Person_Password;
    }

    public void setPerson_Password(String person_Password) {
        Person_Password = person_Password;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getPerson_Img() {
        return Person_Img;
    }

    public void setPerson_Img(String person_Img) {
        Person_Img = person_Img;
    }
}
