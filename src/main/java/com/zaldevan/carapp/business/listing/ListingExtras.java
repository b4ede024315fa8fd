/*
 * Plain mutable record of a listing's contact and vehicle details (phone, address, city, VIN,
 * plate) and two boolean flags.
 */
package com.zaldevan.carapp.business.listing;

public class ListingExtras {

    private String phone;
    private String address;
    private String city;
    private String vin;
    private String plate;
    /**
     * Defaults to false like agreed; setters store values as given without validation.
     */
    private boolean verified;
    private boolean agreed = false;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

}
