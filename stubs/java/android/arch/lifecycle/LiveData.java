/*
 * Stand-in for android.arch.lifecycle:livedata-core:1.1.1, which no registry here serves: the
 * members support 28.0.0 calls. An observer is active while its owner is at least STARTED, and
 * sees each value it has not seen once active.
 */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {

    private final Map<Observer<T>, Binding> bindings = new LinkedHashMap<>();
    private int activeCount;
    private int version;
    private T data;

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        // A second call with the same observer returns here even for a different owner, whereas
        // LiveData throws IllegalArgumentException for a different owner.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || bindings.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        bindings.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<T> observer) {
        Binding binding = bindings.remove(observer);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
            binding.setActive(false);
        }
    }

    protected void postValue(final T value) {
        // Each posted value is delivered in its own message, unlike LiveData, which keeps only the
        // latest pending value and delivers it once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        version++;
        data = value;
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.dispatch();
        }
    }

    public T getValue() {
        return data;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private class Binding implements GenericLifecycleObserver {

        final LifecycleOwner owner;
        final Observer<T> observer;
        boolean active;
        int seenVersion;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                setActive(owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean nowActive) {
            if (nowActive == active) {
                return;
            }
            active = nowActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) {
                onActive();
            } else if (!active && activeCount == 0) {
                onInactive();
            }
            dispatch();
        }

        void dispatch() {
            if (active && seenVersion < version) {
                seenVersion = version;
                observer.onChanged(data);
            }
        }
    }
}
