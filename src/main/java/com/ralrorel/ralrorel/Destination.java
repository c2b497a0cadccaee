/*
 * Plain data holder for one stop on a route: its id, its number, its address details, and whether
 * it was visited or missed; each field holds whatever its setter was last given.
 */
package com.ralrorel.ralrorel;

public class Destination {
    private int nr;
    private String details;

    /**
     * Two independent flags; nothing here keeps them mutually exclusive.
     */
    private boolean visited;
    private boolean missed;
    
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int newId) {
        id = newId;
    }
    
    public int getNr() {
        return nr;
    }

    public void setNr(int newNr) {
        nr = newNr;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String newDetails) {
        details = newDetails;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean newVisited) {
        visited = newVisited;
    }

    public boolean isMissed() {
        return missed;
    }

    public void setMissed (boolean newMissed) {
        missed = newMissed;
    }
}
