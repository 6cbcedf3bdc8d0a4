/*
 * Callback for a chosen saved expression, given its row id.
 */
package org.brivelor.app.currency.ui.calculator

interface ExpressionSelectionListener {
    fun onExpressionSelected(id: Long)
}
