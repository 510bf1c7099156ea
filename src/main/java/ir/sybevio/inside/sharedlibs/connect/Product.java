package ir.sybevio.inside.sharedlibs.connect;

/**
 * A product (application) of the licence service, known by its application id.
 */
public class Product {
    private final int applicationID;

    public Product(int applicationID) {
        this.applicationID = applicationID;
    }

    public int getApplicationID() {
        return applicationID;
    }
}
