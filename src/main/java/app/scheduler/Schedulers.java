package app.scheduler;

import app.functional.ValueProvider;
import app.plugins.SchedulerHooks;
import app.reactive.Scheduler;

import io.reactivex.rxjava3.internal.schedulers.a_2;
import io.reactivex.rxjava3.internal.schedulers.b_2;
import io.reactivex.rxjava3.internal.schedulers.c_2;
import io.reactivex.rxjava3.internal.schedulers.f_2;
import io.reactivex.rxjava3.internal.schedulers.g_2;

public final class Schedulers {
    /**
     * Set once in the static block and handed through the hook on every read.
     */
    static final Scheduler ioScheduler;

    /**
     * The nested holder creates its instance only when the supplier's get first touches the class.
     */
    static final class IoHolder {
        static final b_2 instance = new b_2();
    }

    static final class IoSupplier implements ValueProvider {
        @Override // app.functional.ValueProvider
        public final Object get() {
            return IoHolder.instance;
        }
    }

    static {
        // The hooks receive suppliers rather than instances, so each scheduler is built only if a
        // hook asks for it.
        SchedulerHooks.initNewThreadScheduler(new NewThreadSupplier());
        SchedulerHooks.initTrampolineScheduler(new TrampolineSupplier());
        ioScheduler = SchedulerHooks.initIoScheduler(new IoSupplier());
        // Reading the field makes sure its class is initialized
        int forceInit = g_2.b;
        SchedulerHooks.initComputationScheduler(new ComputationSupplier());
    }

    public static Scheduler getIoScheduler() {
        // The hook runs on every call and may return a scheduler other than the stored one.
        return SchedulerHooks.onIoScheduler(ioScheduler);
    }

    static final class ComputationHolder {
        static final c_2 instance = new c_2();
    }

    static final class ComputationSupplier implements ValueProvider {
        @Override // app.functional.ValueProvider
        public final Object get() {
            return ComputationHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final f_2 instance = new f_2();
    }

    static final class NewThreadSupplier implements ValueProvider {
        @Override // app.functional.ValueProvider
        public final Object get() {
            return NewThreadHolder.instance;
        }
    }

    static final class TrampolineHolder {
        static final a_2 instance = new a_2();
    }

    static final class TrampolineSupplier implements ValueProvider {
        @Override // app.functional.ValueProvider
        public final Object get() {
            return TrampolineHolder.instance;
        }
    }
}
