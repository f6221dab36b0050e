package app.block;

/**
 * Lets a type report through canDismiss whether it may be dismissed.
 */
public interface Dismissible {

	boolean canDismiss();

}
