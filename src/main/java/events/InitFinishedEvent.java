package events;

/**
 * Posted sticky by JVApplication once its startup thread has loaded the stores; the splash screens
 * wait for it before moving on.
 */
public class InitFinishedEvent {
}
