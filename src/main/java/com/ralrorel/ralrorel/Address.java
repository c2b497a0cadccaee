package com.ralrorel.ralrorel;

/**
 * One saved address of the address book: a title chosen by the user and the address details.
 */
public class Address {
    private int id;
    private String title;
    private String details;

    public int getId() {
        return id;
    }

    public void setId(int newId) {
        id = newId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String newDetails) {
        details = newDetails;
    }
}
