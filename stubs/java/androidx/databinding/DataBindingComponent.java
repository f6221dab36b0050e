// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served):
// the per-app component interface; this app's layouts use no component-bound adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
