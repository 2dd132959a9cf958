package com.nokia.maps.common;

/**
 * A representation for an address. Can be obtained using geocoding.
 */
public class Address {

    /**
     * Every field starts as null and stays null until its setter runs. No setter checks or trims
     * its value, so any getter may return null or an empty string.
     */
    private String label;
    /**
     * Stored exactly as passed. Neither the length nor the case of the code is checked.
     */
    private String countryCode;
    private String state;
    private String county;
    private String city;
    private String district;
    private String street;
    private String houseNumber;
    /**
     * Held as a string, so leading zeros and letters in a postal code are kept as given.
     */
    private String postalCode;

    /**
     * Gets the address label.
     * @return name for the identified location
     */
    public String getLabel() {
        // Returns the stored reference. An address that was never given a label returns null here.
        return label;
    }

    /**
     * Sets the address label.
     * @param label name for the identified location
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the country code.
     * @return country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Sets the country code.
     * @param countryCode country code
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Gets the state.
     * @return state name
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state.
     * @param state state name
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Gets the county.
     * @return county name
     */
    public String getCounty() {
        return county;
    }

    /**
     * Sets the county.
     * @param county county name
     */
    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * Gets the city.
     * @return city name
     */
    public String getCity() {
        return city;
    }

    /**
     * Sets the city.
     * @param city city name
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Gets the district.
     * @return district name
     */
    public String getDistrict() {
        return district;
    }

    /**
     * Sets the district.
     * @param district district name
     */
    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Gets the street.
     * @return street name
     */
    public String getStreet() {
        return street;
    }

    /**
     * Sets the street.
     * @param street street name
     */
    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Gets the house number.
     * @return house number
     */
    public String getHouseNumber() {
        return houseNumber;
    }

    /**
     * Sets the house number.
     * @param houseNumber house number
     */
    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    /**
     * Gets the postal code.
     * @return postal code
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the postal code.
     * @param postalCode postal code
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

}
