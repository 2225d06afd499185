/*
 * View contract, generic in its presenter type, that receives that presenter through setPresenter.
 */
package com.evvino.yizhan.common

interface BaseView<T> {
    fun setPresenter(presenter: T)

}
