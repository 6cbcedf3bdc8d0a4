/*
 * Binds each row of an expressions cursor to an item view. The view shows the source and target
 * flags, the expression text, and the source symbol with its value. Row data is mapped into an
 * ExpressionInfo on each bind. A tap on the row passes its row id to the selection listener, and
 * the delete icon removes the row through CurrencyDao.
 */
package org.brivelor.app.currency.ui.calculator

import android.content.Context
import android.database.Cursor
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.brivelor.app.currency.AppResources.ViewIds
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.R
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.data.ExpressionInfo
import org.brivelor.cursor.CursorRecyclerAdapter

class ExpressionAdapter(
        context: Context?,
        cursor: Cursor?,
        private val listener: ExpressionSelectionListener?

) : CursorRecyclerAdapter<ExpressionAdapter.ExpressionViewHolder>(context, cursor) {

    class ExpressionViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * Overwritten on every bind. The click lambdas read this field, so a recycled holder acts
         * on the row it currently shows.
         */
        private var expression: ExpressionInfo? = null

        fun bind(cursor: Cursor?, listener: ExpressionSelectionListener?) {
            expression = ExpressionInfo.mapper.fromCursor(cursor)

            itemView.findViewById<ImageView>(ViewIds.flag_from).setImageResource(
                    CurrencyLookup.getFlagResource(expression?.getFromSymbol()))

            itemView.findViewById<ImageView>(ViewIds.flag_to).setImageResource(
                    CurrencyLookup.getFlagResource(expression?.getToSymbol()))

            itemView.findViewById<TextView>(ViewIds.expression).text = expression?.getExpression()
            // For example, symbol "USD" and value 12.5 give "USD 12.5"; a null field prints as
            // "null".
            itemView.findViewById<TextView>(ViewIds.value).text = String.format("%s %s",
                    expression?.getFromSymbol(), expression?.getValue())

            // Both listeners are set again on each bind, replacing those from the row this view
            // showed before.
            itemView.findViewById<ImageView>(ViewIds.delete).setOnClickListener({
                // Only issues the delete; the adapter does not change its own cursor here, so the
                // list updates only when the cursor is reloaded.
                CurrencyDao.instance.deleteExpression(itemView.context, expression!!.getRowId())
            })

            itemView.setOnClickListener({
                if (CurrencyFlags.logEnabled) Log.i("TAG", "Item clicked")
                listener?.onExpressionSelected(expression!!.getRowId())
            })
        }
    }

    override fun bindView(holder: ExpressionViewHolder, cursor: Cursor?) {
        holder.bind(cursor, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpressionAdapter.ExpressionViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_expression, parent, false)
        return ExpressionAdapter.ExpressionViewHolder(v)
    }
}
