/*
 * Empty class with no fields or methods; it only declares the type.
 */
package barton.edu.app;

public class DataBindingInfo {
}
