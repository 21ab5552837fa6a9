/*
 * Holds binding variable ids; only _all, numbered zero, is defined here.
 */
package barton.edu.app;

public class BR {
    public static final int _all = 0;
}
