/*
 * Registers RxJava's standard schedulers with RxJavaPlugins once, when the class is first
 * initialised, and exposes the I/O scheduler. Each scheduler is a lazily built singleton in a
 * holder class, handed to RxJavaPlugins by a Supplier so that plugin hooks can replace it.
 * getIoScheduler passes the stored I/O scheduler through the plugin's current hook on every call.
 */
package app.scheduler;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class Schedulers {
    /**
     * Result of initIoScheduler, which may already be a scheduler replaced by a hook.
     */
    static final Scheduler ioScheduler;

    /**
     * Holder idiom: the IoScheduler is built only when IoSupplier.get first reads it.
     */
    static final class IoHolder {
        static final IoScheduler instance = new IoScheduler();
    }

    static final class IoSupplier implements Supplier {
        @Override // io.reactivex.rxjava3.functions.Supplier
        public final Object get() {
            return IoHolder.instance;
        }
    }

    static {
        RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
        // The single-scheduler slot is filled with the SingleScheduler that TrampolineHolder
        // keeps.
        RxJavaPlugins.initSingleScheduler(new TrampolineSupplier());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
        // Reading the field makes sure its class is initialized
        Scheduler forceInit = TrampolineScheduler.instance();
        RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    }

    public static Scheduler getIoScheduler() {
        // The hook is applied on each call, so a hook set later still takes effect.
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    static final class ComputationHolder {
        static final ComputationScheduler instance = new ComputationScheduler();
    }

    static final class ComputationSupplier implements Supplier {
        @Override // io.reactivex.rxjava3.functions.Supplier
        public final Object get() {
            return ComputationHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final NewThreadScheduler instance = new NewThreadScheduler();
    }

    static final class NewThreadSupplier implements Supplier {
        @Override // io.reactivex.rxjava3.functions.Supplier
        public final Object get() {
            return NewThreadHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final SingleScheduler instance = new SingleScheduler();
    }

    static final class TrampolineSupplier implements Supplier {
        @Override // io.reactivex.rxjava3.functions.Supplier
        public final Object get() {
            return TrampolineHolder.instance;
        }
    }
}
