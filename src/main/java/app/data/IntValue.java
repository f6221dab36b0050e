package app.data;

/**
 * Classe utilitaire définissant un entier
 */
public class IntValue {

    /**
     * Set only by the constructor; the class has no setter.
     */
    private int value;

    public IntValue(int initial) {
        this.value = initial;
    }

    public int getValue() {
        return value;
    }

}
