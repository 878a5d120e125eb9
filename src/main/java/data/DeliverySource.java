/*
 * A plain holder for one delivery and its stops. The constructor copies each argument into the
 * public, mutable field of the same name, with no checks. The destinations field keeps the
 * caller's list by reference, not a copy.
 */
package data;

import java.util.List;

/**
 * A delivery seen from its origin (a food delivery's shop or a box delivery's source), with its
 * destinations.
 */
public class DeliverySource {
    public int id;
    public String name;
    public String phone;
    public String logo;
    public String address;
    public String description;
    public double latitude;
    public double longitude;
    public String type;
    public String state;
    /**
     * Held as an int, so only whole amounts fit.
     */
    public int price;
    public String paymentType;
    /**
     * This is the same list object the caller passed in, so a change made through either reference
     * shows in both.
     */
    public List<Destination> destinations;

    public DeliverySource(int id, String name, String phone, String logo, String address, String description,
                          double latitude, double longitude, String type, String state, int price, String paymentType,
                          List<Destination> destinations) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.logo = logo;
        this.address = address;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.state = state;
        this.price = price;
        this.paymentType = paymentType;
        this.destinations = destinations;
    }
}
