package version

import values.MutableValue

/** The application version held under the name "AppVersionHolder". */
typealias AppVersionHolder<T> = MutableValue<T>
