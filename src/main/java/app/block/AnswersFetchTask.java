/*
 * Parses every answer of a content off the main thread, marks its comment details as parsed, then
 * posts an AnswersCallback so the block handles the result on the main thread.
 */
package app.block;

import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.details.CommentDetails;
import com.gardenor.util.thread.ThreadUtil;

import java.util.List;

class AnswersFetchTask implements Runnable {

    final CommentsBlock block;
    final DetailedContent content;

    AnswersFetchTask(CommentsBlock block, final DetailedContent content) {
        this.block = block;
        this.content = content;
    }

    @Override
    public void run() {
        CommentDetails details = (CommentDetails) content.getDetails();
        // Creates and attaches details when absent so the parsed flag can be stored; with that
        // flag set, onAnswersRetrieved shows the answers instead of starting another task.
        if (details == null) {
            details = new CommentDetails();
            content.setDetails(details);
        }
        for (UserComment answer : (List<UserComment>) content.getData()) {
            answer.parseDalreMex(block.activity, block.getTrackingName());
        }
        details.setParsed(true);
        ThreadUtil.postInMainThread(new AnswersCallback(this));
    }
}
