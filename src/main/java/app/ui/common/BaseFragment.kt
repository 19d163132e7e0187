/*
 * Gives fragments one CompositeDisposable that is disposed in onDestroy, plus an overridable
 * onViewDetached hook that runs right after onDestroyView.
 */
package app.ui.common

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {

    /**
     * Outlives the fragment's view, since it is disposed only when the fragment itself is
     * destroyed.
     */
    val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    open fun onViewDetached() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDetached()
    }
}
