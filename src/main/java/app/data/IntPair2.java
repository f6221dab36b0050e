/*
 * Holds a pair of ints set once in the constructor; with no setters, an instance keeps the values
 * it was built with.
 */
package app.data;

/**
 * Classe utilitaire définissant un couple d'entiers
 */
public class IntPair2 {

    private int first;
    private int second;

    public IntPair2(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

}
