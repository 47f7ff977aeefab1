/*
 * Asks the Play in-app review service for a review flow and, once that request succeeds, shows the
 * flow over the activity. The outcome goes to native code through two native callbacks. The whole
 * sequence starts on the UI thread, and the request and the launch run as chained asynchronous
 * tasks.
 */
package ru.bridanix.nfm;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewProvider extends ReviewProviderBase
{
    private final AppActivity _activity;
    private final ReviewManager _reviewManager;

    public ReviewProvider(AppActivity activity)
    {
        _activity = activity;
        _reviewManager = ReviewManagerFactory.create(activity);
    }

    @Override
    public void launchReviewFlow()
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Without a manager neither callback fires, so native code hears nothing back.
                if (_reviewManager == null) return;

                Task<ReviewInfo> requestTask = _reviewManager.requestReviewFlow();
                requestTask.addOnCompleteListener(task ->
                {
                    if (task.isSuccessful())
                    {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flowTask = _reviewManager.launchReviewFlow(_activity, reviewInfo);
                        // Completion is reported however the launched flow ends; the flow task's
                        // own success is not checked.
                        flowTask.addOnCompleteListener(task2 -> onReviewFlowComplete());
                    }
                    else
                    {
                        Exception exception = task.getException();
                        // A failed task that carries no exception still reports, using the fixed
                        // text as its message.
                        onReviewFlowFailure(exception != null ? exception.getMessage() : "Exception");
                    }
                });
            }
        });
    }

    private native void onReviewFlowComplete();
    private native void onReviewFlowFailure(String message);
}
