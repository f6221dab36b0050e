package result;

/**
 * The single "no value" result, for events and callbacks that carry nothing.
 */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {
    }

    @Override
    public String toString() {
        return "UnitResult";
    }
}
