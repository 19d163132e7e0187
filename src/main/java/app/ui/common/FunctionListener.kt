package app.ui.common

import g.t.v.c_2

// The given function is accepted but not stored.
class FunctionListener(function: () -> Unit) : c_2.b
