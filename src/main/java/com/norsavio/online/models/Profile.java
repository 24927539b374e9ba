/*
 * Realm-stored user profile keyed by an integer user id, holding a name, last name, birth date,
 * gender code and profile photo string; the setters and getters pass values through unchecked.
 */
package com.norsavio.online.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Profile extends RealmObject {

    /**
     * Gender codes for the gender field; the setter does not restrict it to these two values.
     */
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_MALE = "M";

    /**
     * An int key, so an unset user_id is 0, and two profiles left at 0 would share the same key.
     */
    @PrimaryKey
    private int user_id;
    private String name;
    private String lastname;
    private Date birthdate;
    private String gender;
    private String profile_photo;

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public Profile() {}

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public String getGender() {
        return gender;
    }

    public String getProfile_photo() {
        return profile_photo;
    }
}
