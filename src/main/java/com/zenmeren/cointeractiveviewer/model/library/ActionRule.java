/*
 * Holds one scheduler rule as plain fields filled by setters, and defines identity by id. Rules
 * read from a library compare equal and hash alike when their ids match, so sets and maps of rules
 * keep one entry per id across reloads. The day flags and priority are primitives and start as
 * false and zero. The dates, hours and page number are objects and start as null.
 */
package com.zenmeren.cointeractiveviewer.model.library;

import java.util.Date;

/**
 * A scheduler rule: on the days flagged, between the dates and hours given (any of them may be
 * null, meaning no limit), open the catalog catalogId, at page catalogPageNumber when set. The
 * hours are compared with seconds since midnight. Among valid rules the highest priority wins.
 */
public class ActionRule {

    private String id;
    private String name;
    /**
     * A higher number wins; an unset priority is 0.
     */
    private int priority;
    private Date startDate;
    private Date endDate;
    private Integer startHour;
    private Integer endHour;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
    private String catalogId;
    private Integer catalogPageNumber;

    public ActionRule() {}

    /**
     * The id has no getter; in the code shown, only equals and hashCode read it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getStartHour() {
        return startHour;
    }

    /**
     * The setter takes an int, so once an hour is set it cannot be put back to null through it.
     * The same holds for setEndHour and setCatalogPageNumber.
     */
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public Integer getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Integer getCatalogPageNumber() {
        return catalogPageNumber;
    }

    public void setCatalogPageNumber(int catalogPageNumber) {
        this.catalogPageNumber = catalogPageNumber;
    }

    /**
     * Rules with the same id are the same rule, also when read again from a reloaded library, so
     * the scheduler doesn't fire a rule again that is still the one in force.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // With a null id a rule equals only itself. For example, two rules with id "r1" from two
        // parses are equal, while two rules with null ids are not.
        return o instanceof ActionRule && id != null && id.equals(((ActionRule) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when the id is null. This agrees with equals, because
        // such a rule equals only itself.
        return id != null ? id.hashCode() : super.hashCode();
    }
}
