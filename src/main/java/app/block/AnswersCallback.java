/*
 * Hands a parsed answers content back to its comments block on the main thread.
 */
package app.block;

class AnswersCallback implements Runnable {

    final AnswersFetchTask task;

    AnswersCallback(AnswersFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.block.onAnswersRetrieved(task.content);
    }
}
