package app.block;

/**
 * Lets a block report through isEmptyShown whether it shows its empty state (and so may be
 * dismissed).
 */
public interface Dismissible {

	boolean isEmptyShown();

}
