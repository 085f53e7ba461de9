/*
 * Tests a ResourceTrackingObserver through an anonymous subclass that records each item, error and
 * completion in seen, and whose isDisposed always returns false. One test subscribes to a
 * PublishSubject and disposes midway through. The other hands the observer a second subscription
 * and checks, through a global RxJavaPlugins error handler, that it is disposed and reported once,
 * and that after dispose a late subscription is disposed without a report.
 */
package rx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An observer that holds its subscription, gives it up on dispose and refuses a second one. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTrackingObserverTest {
    /**
     * Records items, errors and "done" in the order they arrive.
     */
    private final List<Object> seen = new ArrayList<>();

    private final ResourceTrackingObserver<String> observer = new ResourceTrackingObserver<String>() {
        @Override
        public boolean isDisposed() {
            // Fixed at false here, so the tests observe the effect of dispose through the subject,
            // not through this method.
            return false;
        }

        @Override
        public void onNext(String item) {
            seen.add(item);
        }

        @Override
        public void onError(Throwable error) {
            seen.add(error);
        }

        @Override
        public void onComplete() {
            seen.add("done");
        }
    };

    @After
    public void resetErrorHandler() {
        // The error handler is global static state; resetting it after every test keeps one test's
        // handler from catching another's errors.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void receivesUntilDisposed() {
        PublishSubject<String> source = PublishSubject.create();
        source.subscribe(observer);
        source.onNext("a");
        observer.dispose();
        source.onNext("b");
        // Only "a" arrived, because "b" was sent after dispose.
        assertEquals(1, seen.size());
        // dispose removed the observer from the subject.
        assertFalse(source.hasObservers());
    }

    @Test
    public void aSecondSubscriptionIsDisposedAndReported() {
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        PublishSubject<String> first = PublishSubject.create();
        first.subscribe(observer);
        // A second subscription arrives while the first is still held.
        Disposable second = Disposable.empty();
        observer.onSubscribe(second);
        assertTrue(second.isDisposed());
        assertTrue(reported.get(0) instanceof ProtocolViolationException);
        // after dispose a late subscription is disposed without a report
        observer.dispose();
        Disposable late = Disposable.empty();
        observer.onSubscribe(late);
        assertTrue(late.isDisposed());
        // Still only the one report from the second subscription.
        assertEquals(1, reported.size());
        // The first subscription was released by dispose.
        assertFalse(first.hasObservers());
    }
}
