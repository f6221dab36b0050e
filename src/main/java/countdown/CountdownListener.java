/*
 * Callback a CountdownManager uses to report that its countdown has reached zero.
 */
package countdown;

public interface CountdownListener
{

    void onFinished();

}
