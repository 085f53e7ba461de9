/*
 * Observer base class that takes one upstream subscription and ties the disposal of a resource
 * list to it. onSubscribe stores the first Disposable atomically. dispose marks the upstream
 * disposed and releases the resources. The two meet in the shared upstream reference, which holds
 * null, the live subscription or the disposed marker.
 */
package rx2;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.ListCompositeDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps its upstream Disposable and a ListCompositeDisposable, and disposes both together.
 */
public abstract class ResourceTrackingObserver<T> implements Observer<T>, Disposable {
    private final AtomicReference<Disposable> upstream = new AtomicReference<>();
    private final ListCompositeDisposable resources = new ListCompositeDisposable();

    @Override
    public final void dispose() {
        // DisposableHelper.dispose returns true only for the call that actually moves the
        // reference to the disposed marker, so the resources are disposed at most once.
        if (DisposableHelper.dispose(upstream)) {
            resources.dispose();
        }
    }

    // Only the first subscription is accepted; a later one is disposed and reported.
    @Override
    public final void onSubscribe(Disposable subscription) {
        AtomicReference<Disposable> upstream = this.upstream;
        Class<?> type = getClass();
        Objects.requireNonNull(subscription, "next is null");
        boolean subscribed = false;
        // The loop tries again only if the compare-and-set fails and the reference then reads as
        // null, which can happen in a race. A non-null value means a subscription is already in
        // place or the observer was disposed.
        while (true) {
            if (upstream.compareAndSet(null, subscription)) {
                subscribed = true;
                break;
            } else if (upstream.get() != null) {
                break;
            }
        }
        if (!subscribed) {
            subscription.dispose();
            // When the observer was already disposed, the late subscription is just disposed, with
            // no error. Only a real second subscription is reported through RxJavaPlugins.onError.
            if (upstream.get() != DisposableHelper.DISPOSED) {
                String name = type.getName();
                RxJavaPlugins.onError(new ProtocolViolationException("It is not allowed to subscribe with a(n) " + name + " multiple times. Please create a fresh instance of " + name + " and subscribe that to the target source instead."));
            }
        }
    }
}
