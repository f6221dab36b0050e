package app.data;

/**
 * Classe utilitaire définissant un récipiendaire entier
 */
public class IntHolder {

    /**
     * Set once in the constructor; no method changes it afterwards.
     */
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
