/*
 * Marker interface with no members, used as the view type bound for presenters.
 */
package app.core.mvi

interface BaseView
