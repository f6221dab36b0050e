/*
 * Holds three ints fixed at construction and exposed only through getters; no method changes them
 * afterwards, so a stored instance always keeps the values it was built with.
 */
package app.data;

/**
 * Classe utilitaire définissant un triplet d'entiers
 */
public class IntTriple {

    private int first;
    private int second;
    private int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getFirst() {
        return first;
    }

    public int getThird() {
        return third;
    }

    public int getSecond() {
        return second;
    }

}
