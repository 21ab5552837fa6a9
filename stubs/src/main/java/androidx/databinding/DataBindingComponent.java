// Stands in for the androidx.databinding runtime's DataBindingComponent, not served by any registry.
package androidx.databinding;

/**
 * Supplies binding adapters to the generated bindings; this app declares none.
 */
public interface DataBindingComponent {
}
