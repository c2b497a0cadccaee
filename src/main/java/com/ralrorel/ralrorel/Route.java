package com.ralrorel.ralrorel;

/**
 * The stored data of one route: its title, its origin point (1000000 when unknown) and whether
 * it leads back to the origin.
 */
public class Route {
    private int id;
    private String title;
    private double originLatitude;
    private double originLongitude;
    private boolean roundtrip;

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

    public double getOriginLatitude() {
        return originLatitude;
    }

    public void setOriginLatitude(double newOriginLatitude) {
        originLatitude = newOriginLatitude;
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    public void setOriginLongitude(double newOriginLongitude) {
        originLongitude = newOriginLongitude;
    }

    public boolean isRoundtrip() {
        return roundtrip;
    }

    public void setRoundtrip(boolean newRoundtrip) {
        roundtrip = newRoundtrip;
    }
}
