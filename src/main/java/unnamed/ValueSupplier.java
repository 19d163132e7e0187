/*
 * Wraps one value as a zero-argument Kotlin function, so any caller invoking it through Function0
 * gets that value back, depending on the kind tag.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ValueSupplier extends Lambda<Object> implements Function0<Object> {
    public final int kind;
    /**
     * Returned unchanged by invoke, and may be null.
     */
    public final Object value;

    public ValueSupplier(int kind, Object value) {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
        this.kind = kind;
        this.value = value;
    }

    /** Returns the captured value for kinds 0 and 1; any other kind throws. */
    @Override
    public final Object invoke() {
        Object result;
        int currentKind = this.kind;
        // Kinds 0 and 1 behave identically.
        if (currentKind != 0) {
            if (currentKind == 1) {
                result = this.value;
            } else {
                throw null;
            }
        } else {
            result = this.value;
        }
        return result;
    }
}
