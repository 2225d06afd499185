/*
 * Presenter contract with one entry point, start(), whose behaviour each implementer defines.
 */
package com.evvino.yizhan.common

interface BasePresenter {
    fun start()
}
