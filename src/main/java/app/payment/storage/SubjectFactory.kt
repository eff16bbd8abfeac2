/*
 * Returns a new Boolean PublishSubject on each call, so it can serve as a lazy initializer.
 */
package app.payment.storage

import io.reactivex.subjects.PublishSubject

internal object SubjectFactory : () -> PublishSubject<Boolean> {
    override fun invoke(): PublishSubject<Boolean> = PublishSubject.create()
}
