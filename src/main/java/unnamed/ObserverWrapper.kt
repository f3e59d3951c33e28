package unnamed

import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicInteger

/**
 * Passes on only values set after it was created. version is the counter its VolatileLiveData
 * raises before each new value; the wrapper remembers the count at creation, so the value that
 * LiveData replays to a new observer is dropped.
 */
class ObserverWrapper<T>(
    private val version: AtomicInteger,
    private val observer: Observer<in T>
) : Observer<T> {

    private val startVersion = version.get()

    override fun onChanged(value: T) {
        if (version.get() > startVersion) {
            observer.onChanged(value)
        }
    }
}
