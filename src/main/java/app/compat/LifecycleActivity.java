/*
 * A plain Activity that exposes a LifecycleRegistry as its Lifecycle and routes key events through
 * KeyEventDispatcher, so a hook on the view hierarchy can consume a key before the activity's
 * normal dispatch.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.u_2;

import collection.ListenerSet;

public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    private LifecycleRegistry lifecycleRegistry;

    public LifecycleActivity() {
        new ListenerSet<>();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        // Lets KeyEventDispatcher reach the framework dispatch without coming back into the
        // override below.
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // A true return from dispatchBeforeHierarchy means the event was consumed, so true is
        // returned and nothing else sees it; a null decor view goes straight to the dispatcher.
        if (decorView == null || !KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return KeyEventDispatcher.dispatchKeyEvent(this, decorView, this, keyEvent);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // Shortcut events get the same early hook, but then go to the framework dispatch directly.
        if (decorView == null || !KeyEventDispatcher.dispatchBeforeHierarchy(decorView, keyEvent)) {
            return super.dispatchKeyShortcutEvent(keyEvent);
        }
        return true;
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        u_2.g(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        lifecycleRegistry.j(Lifecycle.State.CREATED);
        super.onSaveInstanceState(bundle);
    }
}
