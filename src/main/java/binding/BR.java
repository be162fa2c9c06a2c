package binding;

/** The binding classes' second name for {@link app.BR}. */
public class BR extends app.BR {
}
