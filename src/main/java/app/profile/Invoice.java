package app.profile;

/**
 * One bill of the driver's, as get-bills returns it.
 */
public class Invoice {
    public String title;
    public String createDate;
    public String price;
    public String shaba;
    public String payId;

    public Invoice(String title, String createDate, String price, String shaba, String payId) {
        this.title = title;
        this.createDate = createDate;
        this.price = price;
        this.shaba = shaba;
        this.payId = payId;
    }
}
