package app.ui.common

import g.b.k.l_2
import i.b.s.b

open class BaseActivity : l_2() {

    val disposables = b()

    /**
     * Disposables are released only after super.onDestroy(), not on stop or pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.a()
    }
}
