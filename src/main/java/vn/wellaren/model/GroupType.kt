/*
 * Source-only annotation naming int result groups; note CANCEL is 2 and UNKNOWN is 1.
 */
package vn.wellaren.model

@Retention(AnnotationRetention.SOURCE)
annotation class GroupType {
    companion object {
        const val SUCCESS = 0
        const val FAILURE = -1
        const val CANCEL = 2
        const val UNKNOWN = 1
    }
}
