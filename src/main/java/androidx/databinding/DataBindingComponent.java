package androidx.databinding;

/** Written per app by the data-binding compiler; the screen-sharing app has no instance binding adapters. */
public interface DataBindingComponent {
}
