/*
 * Turns view callbacks into RxJava Observables. Each one registers a listener when subscribed,
 * emits only while the emitter is not disposed, and clears or removes that listener on dispose. A
 * null receiver gives an observable that never emits and never completes.
 */
package vn.wellaren.core.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Returns the same Disposable after adding it, so a subscription chain can keep a reference to it.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) =
    compositeDisposable.add(this).let { this }

fun AppCompatEditText?.textChanges() = Observable.create { e: ObservableEmitter<String> ->
    val simpleTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // Emits on every change, trimmed, so typing a trailing space after "ab" emits "ab" again;
        // no deduplication is done here.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (e.isDisposed.not())
                e.onNext(s.toString().trim())
        }
    }

    this?.addTextChangedListener(simpleTextWatcher)
    // Only this watcher is removed, so other watchers on the same field keep working.
    e.setDisposable(Disposables.fromAction { this?.removeTextChangedListener(simpleTextWatcher) })
}

fun AppCompatTextView?.textChanges() = Observable.create { e: ObservableEmitter<String> ->
    val simpleTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (e.isDisposed.not())
                e.onNext(s.toString().trim())
        }
    }

    this?.addTextChangedListener(simpleTextWatcher)
    // As with the edit text, disposing removes only this subscription's watcher.
    e.setDisposable(Disposables.fromAction { this?.removeTextChangedListener(simpleTextWatcher) })
}

fun Spinner?.onItemSelected() = Observable.create { e: ObservableEmitter<Int> ->
    val onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Emits the selected position; onNothingSelected emits nothing.
            if (e.isDisposed.not()) e.onNext(position)
        }

    }

    // A Spinner keeps a single listener, so subscribing replaces any earlier one, and disposing
    // sets it to null even if another listener was set afterwards.
    this?.onItemSelectedListener = onItemSelectedListener
    e.setDisposable(Disposables.fromAction { this?.onItemSelectedListener = null })
}

/**
 * Emits true for each click and replaces any existing click listener on the view.
 */
fun View?.clicks() = Observable.create { e: ObservableEmitter<Boolean> ->
    this?.setOnClickListener {
        if (e.isDisposed.not()) e.onNext(true)
    }
    // Disposing clears the click listener whoever set it last.
    e.setDisposable(Disposables.fromAction { this?.setOnClickListener(null) })
}

fun CompoundButton?.checkChanges() = Observable.create { e: ObservableEmitter<Boolean> ->
    val onCheckChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (e.isDisposed.not()) e.onNext(isChecked)
        }

    this?.setOnCheckedChangeListener(onCheckChangeListener)
    // Disposing clears the checked-change listener even if another one was set after this
    // subscription.
    e.setDisposable(Disposables.fromAction { this?.setOnCheckedChangeListener(null) })
}
