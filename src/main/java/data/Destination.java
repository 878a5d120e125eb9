package data;

/**
 * One stop of a delivery: a food order's customer or a box delivery's destination.
 */
public class Destination {
    public int id;
    public String address;
    public String name;
    public String phone;
    public String description;
    public String state;
    public double latitude;
    public double longitude;

    public Destination(int id, String address, String name, String phone, String description, String state,
                       double latitude, double longitude) {
        this.id = id;
        this.address = address;
        this.name = name;
        this.phone = phone;
        this.description = description;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
