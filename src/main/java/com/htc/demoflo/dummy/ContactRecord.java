/*
 * Holds one contact's fields, set in the constructor and only read afterwards; getFullName joins
 * first and last name with a space, so a null part shows up as the text "null".
 */
package com.htc.demoflo.dummy;

class ContactRecord {
    private String firstName;
    private String lastName;
    private String email;
    private String company;
    private String mobile;
    private String title;

    public ContactRecord(String firstName, String lastName, String email, String company, String mobile, String title) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.company = company;
        this.mobile = mobile;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getMobile() {
        return mobile;
    }
}
