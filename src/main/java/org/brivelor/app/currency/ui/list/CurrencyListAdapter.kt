/*
 * Shows currency rates in a RecyclerView backed by a database cursor. For each row, the base
 * adapter calls bindView, which turns the cursor row into a CurrencyRate and hands it to the view
 * holder. The holder fills the row with the country name, the formatted value, the USD ratio and
 * the size of the change, and wires three click targets that open the detail, calculator and alarm
 * screens for that row's currency code. The code is stored in the holder at bind time, so the
 * listeners read whichever currency the recycled row currently shows.
 */
package org.brivelor.app.currency.ui.list

import android.content.Context
import android.database.Cursor
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.abs
import org.brivelor.app.currency.R
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.alarm.ui.AlarmListActivity
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.currency.ui.calculator.CalculatorActivity
import org.brivelor.app.currency.ui.detail.DetailActivity
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.cursor.CursorRecyclerAdapter

class CurrencyListAdapter(context: Context?, cursor: Cursor?) :
    CursorRecyclerAdapter<CurrencyListAdapter.CurrencyViewHolder>(context, cursor) {

    /**
     * Bind currency rate with current cursor
     */
    override fun bindView(holder: CurrencyViewHolder, cursor: Cursor?) {
        // fromCursor can return null; bind is then skipped, and a recycled holder keeps whatever
        // it last displayed.
        val currency = CurrencyRate.fromCursor(cursor)
        if (currency != null) {
            holder.bind(currency)
        }
    }

    /**
     * Create currency view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the layout params in item_currency are resolved against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_currency, parent, false)
        return CurrencyViewHolder(view)
    }

    class CurrencyViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        private val TAG:String = "CurrencyViewHolder"
        /**
         * The views are looked up once per holder and reused across every later bind.
         */
        private val flagView: ImageView = itemView.findViewById(R.id.flag_from)
        private val countryNameView: TextView = itemView.findViewById(R.id.country_name)
        private val currencyNameView: TextView = itemView.findViewById(R.id.currency_name)
        private val diffValueView: TextView = itemView.findViewById(R.id.diff_value)
        private val diffPercentView: TextView = itemView.findViewById(R.id.diff_percent)
        private val usdValueView: TextView = itemView.findViewById(R.id.usd_value)
        private val currencyValueView: TextView = itemView.findViewById(R.id.currency_value)
        private val calculatorIcon: View = itemView.findViewById(R.id.icon_calculator)
        private val alarmIcon: View = itemView.findViewById(R.id.icon_alarm)

        /**
         * Only bind sets this; the click listeners read it when clicked, so a recycled row acts on
         * the currency it was last bound to.
         */
        var currencyCode: String? = null
            private set

        /**
         * Bind currencyRate
         */
        fun bind(currency: CurrencyRate) {
            this.countryNameView.setText(
                CurrencyLookup.getCountryName(
                    itemView.context,
                    currency.code
                )
            )
            this.currencyValueView.text = CurrencyFormat.formatCurrency(currency.standard)
            // Four decimals, so a usdRatio of 0.0312 shows as "USD 0.0312"; String.format uses the
            // default locale, so the decimal separator can differ.
            this.usdValueView.text = String.format("USD %.4f", currency.usdRatio)
            this.currencyCode = currency.code
            this.currencyNameView.text = CurrencyFormat.formatCode(currency.code)
            // A negative change gets one color and a zero or positive change the other; abs then
            // drops the sign, so only the color shows the direction. For example, a diffValue of
            // -1.234 shows "1.23" in the first color.
            if (currency.diffValue < 0) {
                this.diffValueView.setTextColor(0xFF2A36B1.toInt())
                this.diffPercentView.setTextColor(0xFF2A36B1.toInt())
            } else {
                this.diffValueView.setTextColor(0xFFD32F2F.toInt())
                this.diffPercentView.setTextColor(0xFFD32F2F.toInt())
            }
            this.diffValueView.text = String.format("%.2f", abs(currency.diffValue))
            // %% writes a literal percent sign, so 0.456 becomes "0.46%".
            this.diffPercentView.text = String.format("%.2f%%", abs(currency.diffPercent))
            this.flagView.setImageResource(CurrencyLookup.getFlagResource(currency.code))

            // The listeners are replaced on every bind, so only the ones set by the latest bind
            // stay attached.
            itemView.setOnClickListener {
                if (CurrencyFlags.logEnabled) {
                    Log.i("CurrencyListAdapter", "Selected currency : " + this.currencyCode)
                }
                DetailActivity.launch(itemView.context, this.currencyCode!!)
            }
            this.calculatorIcon.setOnClickListener {
                if (CurrencyFlags.logEnabled) {
                    Log.i(TAG, "Calculator clicked")
                }
                CalculatorActivity.start(itemView.context, this.currencyCode!!)
            }

            this.alarmIcon.setOnClickListener{
                    // Unlike the other two listeners, this passes currencyCode without !!.
                    AlarmListActivity.start(itemView.context, this.currencyCode)
            }
        }

    }
}
