package stringtable

/**
 * Marks an int parameter that holds one of the keys of [StringTableHolder.lookup].
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class StringHolderId
