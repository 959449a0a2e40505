package com.htc.demoflo.dummy;

/**
 * Holds one contact's display fields as given, with no null checks.
 */
class ContactRecord {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String photo;

    public ContactRecord(String firstName, String lastName, String email, String phone, String address, String photo) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFullName() {
        // A missing part prints as "null", e.g. first name "Ann" with no last name gives "Ann
        // null".
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
