/*
 * Holds one vehicle's last known state as plain fields, each reached through a getter and, for all
 * but dir, a setter. Values are stored exactly as given, with no checks or conversion, so callers
 * must parse text values and allow for nulls.
 */
package com.fenvavik.pro.Mobile;

/**
 * One tracked vehicle as Getter builds it from the server's list.
 */
public class Pojazd {
    private String name;
    private String owner;
    /**
     * Kept as text; nothing here parses or validates the time.
     */
    private String receivingTime;
    /**
     * Voltages are kept as strings, so any arithmetic on them needs parsing first.
     */
    private String powerVoltage;
    private String batteryVoltage;
    private String satelites;
    private String country;
    private String city;
    private String street;
    /**
     * Coordinates are strings as well; callers convert them before placing a marker.
     */
    private String longitude;
    private String latitude;
    private String id;
    private String dir;
    /**
     * Boxed fields stay null until set, so unboxing an unset one, as in int s = getSpeed(), throws
     * NullPointerException.
     */
    private Integer speed;
    private Integer fuelLevel;
    private Boolean ignition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getReceivingTime() {
        return receivingTime;
    }

    public void setReceivingTime(String receivingTime) {
        this.receivingTime = receivingTime;
    }

    public String getPowerVoltage() {
        return powerVoltage;
    }

    public void setPowerVoltage(String powerVoltage) {
        this.powerVoltage = powerVoltage;
    }

    public String getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(String batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public String getSatelites() {
        return satelites;
    }

    public void setSatelites(String satelites) {
        this.satelites = satelites;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDir() {
        return dir;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(Integer fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public Boolean getIgnition() {
        return ignition;
    }

    public void setIgnition(Boolean ignition) {
        this.ignition = ignition;
    }
}
