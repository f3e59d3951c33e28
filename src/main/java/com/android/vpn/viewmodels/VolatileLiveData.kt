/*
 * A MutableLiveData that wraps each observer in an ObserverWrapper sharing one AtomicInteger
 * version, and raises that version on every value set. A map from the caller's observer to its
 * wrapper lets removeObserver find the right registration. setValue runs its update later on the
 * main dispatcher, so the new value is not visible straight after the call.
 */
package com.android.vpn.viewmodels

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.android.vpn.utils.AppScope

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.ObserverWrapper

open class VolatileLiveData<T> : MutableLiveData<T>() {

    /**
     * Shared with every wrapper and raised by one on each setValue, just before the value is
     * stored.
     */
    private val version = AtomicInteger(0)

    // Maps each original observer to the wrapper registered in its place.
    private val observerWrappers = HashMap<Observer<in T>, Observer<in T>>()


    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper: Observer<in T> = ObserverWrapper(version, observer)
        observerWrappers[observer] = wrapper
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        val wrapper: Observer<in T> = ObserverWrapper(version, observer)
        observerWrappers[observer] = wrapper
        super.observeForever(wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = observerWrappers[observer]
        if (wrapper != null) {
            observerWrappers.remove(observer)
            super.removeObserver(wrapper)
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        AppScope.get().launch(Dispatchers.Main) {
            version.incrementAndGet()
            super.setValue(t)
        }
    }
}
