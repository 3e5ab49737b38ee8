/*
 * The data-binding compiler generates this interface in each app; the app's bindings use no
 * binding adapters of their own, so it declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
