package ir.sybevio.inside.sharedlibs.connect;

/**
 * Holds the product in use; null until the licence service names one.
 */
public class CurrentSingleton {
    private static final CurrentSingleton instance = new CurrentSingleton();
    private volatile Product current;

    private CurrentSingleton() {
    }

    public static CurrentSingleton getInstance() {
        return instance;
    }

    public Product getCurrent() {
        return current;
    }

    public void setCurrent(Product current) {
        this.current = current;
    }
}
