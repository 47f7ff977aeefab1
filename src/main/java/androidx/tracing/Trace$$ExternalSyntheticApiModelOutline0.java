/*
 * Stateless static helpers, each wrapping exactly one platform call, constructor or cast, so
 * calling code reaches ad-services topics and signals, job trigger URIs, pixel-copy listeners, web
 * tracing config and ViewPager2 styleable saving through a plain static method; no method depends
 * on another or on call order.
 */
package androidx.tracing;

import android.adservices.signals.UpdateSignalsRequest;
import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.Topic;
import android.adservices.topics.TopicsManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.webkit.TracingConfig;

import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static UpdateSignalsRequest.Builder m(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }

    public static GetTopicsRequest.Builder m() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Unchecked downcast: null comes back as null, while a non-null object of another type throws
     * ClassCastException; m_4, m_5 and m_6 behave alike.
     */
    public static GetTopicsResponse m(Object obj) {
        return (GetTopicsResponse) obj;
    }

    public static Topic m_4(Object obj) {
        return (Topic) obj;
    }

    public static TopicsManager m_5(Object obj) {
        return (TopicsManager) obj;
    }

    /**
     * Empty body, so calling it has no effect; m$1() and m$2() are the same.
     */
    public static void m_9() {
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static PixelCopy.OnPixelCopyFinishedListener m_6(Object obj) {
        return (PixelCopy.OnPixelCopyFinishedListener) obj;
    }

    public static TracingConfig.Builder m_7() {
        return new TracingConfig.Builder();
    }

    public static Class m_8() {
        return TopicsManager.class;
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    /**
     * Forwards all six arguments unchanged, so viewPager2 must not be null.
     */
    public static void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * Hands back the response's list as returned, with no copy made here.
     */
    public static List m$1(GetTopicsResponse getTopicsResponse) {
        return getTopicsResponse.getEncryptedTopics();
    }
}
