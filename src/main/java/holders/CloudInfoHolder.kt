package holders

import values.MutableValue

/** A named holder of an optional object (cloud info, current camera context, ringtones). */
typealias CloudInfoHolder<T> = MutableValue<T?>
