/*
 * Activity base that publishes each lifecycle callback as a LifecycleEvent on a BehaviorSubject,
 * so a new subscriber first receives the latest event. CREATE, START and RESUME are emitted after
 * the superclass call. PAUSE, STOP and DESTROY are emitted before it, so observers react while the
 * activity is still in its previous state.
 */
package app.lifecycle.activity;

import android.app.Activity;
import android.os.Bundle;

import app.lifecycle.LifecycleProvider;
import app.lifecycle.event.LifecycleEvent;
import io.reactivex.subjects.BehaviorSubject;

public abstract class LifecycleActivity extends Activity implements LifecycleProvider<LifecycleEvent> {
    public final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onDestroy() {
        this.lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }
}
