/*
 * Shows each alarm row from a database cursor in a RecyclerView list, with its flag, formatted
 * price, direction icon, country label and enable state. The base cursor adapter calls
 * onCreateViewHolder to inflate a row and bindView to fill it, and the holder parses the cursor
 * into an Alarm. Delete and enable taps write straight to CurrencyDao and then ask AlarmUtil to
 * disable or reconfigure the scheduled alarm. A row tap is passed to the optional AlarmListener.
 */
package org.brivelor.app.currency.alarm.ui

import android.content.Context
import android.database.Cursor
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_currency_alarm.view.*
import org.brivelor.app.currency.R
import org.brivelor.app.currency.alarm.AlarmUtil
import org.brivelor.app.currency.data.Alarm
import org.brivelor.app.currency.data.CurrencyDao
import org.brivelor.app.currency.data.CurrencyLookup
import org.brivelor.app.currency.util.CurrencyFormat
import org.brivelor.cursor.CursorRecyclerAdapter

internal class AlarmAdapter(context: Context?, cursor: Cursor?, private val listener: AlarmListener?) :
    CursorRecyclerAdapter<AlarmAdapter.AlarmViewHolder>(context, cursor) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    // attachToRoot is false because RecyclerView attaches the row itself, but parent is still
    // passed so the root's layout params are applied.
    val view = inflater.inflate(R.layout.item_currency_alarm, parent, false)
    return AlarmViewHolder(view)
  }

  override fun bindView(holder: AlarmViewHolder, cursor: Cursor?) {
    holder.bindAlarm(cursor, listener)
  }

  class AlarmViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

    private var countryName: String? = null

    fun bindAlarm(cursor: Cursor?, listener: AlarmListener?) {
      // When fromCursor gives null nothing is set, so the holder keeps whatever it showed before.
      val alarm = Alarm.fromCursor(cursor)
      if (alarm != null) {
        itemView.flag_from.setImageResource(CurrencyLookup.getFlagResource(alarm.symbol))
        this.itemView.value.text = CurrencyFormat.formatCurrency(alarm.price)
        itemView.updown.setImageResource(
            if (alarm.isAbove) R.drawable.ic_trending_up_black_24dp else R.drawable.ic_trending_down_black_24dp)

        countryName = CurrencyLookup.getCountryName(itemView.context, alarm.symbol)
        // Prefix the currency code unless both the code and the country name are blank
        if (!countryName.isNullOrBlank() || !alarm.symbol.isNullOrBlank()) {
          // For example, symbol "USD" and country name "United States" give "USD United States".
          countryName = String.format("%s %s", alarm.symbol, countryName)
          this.itemView.country.text = countryName
        }

        itemView.enable.setImageResource(
            if (alarm.enable) R.drawable.ic_notifications_active_black_24dp
            else R.drawable.ic_notifications_off_black_24dp)

        // Listeners are set again on every bind and replace those from an earlier row, so a
        // recycled holder acts on the alarm it now shows.
        itemView.delete.setOnClickListener {
          // The alarm is deleted before the check, so shouldDisableAlarm runs against the store
          // without this alarm.
          CurrencyDao.instance.deleteById(itemView.context, alarm.id)
          if (AlarmUtil.shouldDisableAlarm(itemView.context)) {
            AlarmUtil.disableAlarm(itemView.context)
          }
        }

        itemView.enable.setOnClickListener {
          // Writes the inverse of the flag read at bind time, then configureAlarm reschedules from
          // the updated store.
          CurrencyDao.instance.setFlag(itemView.context, alarm.id, !alarm.enable)
          AlarmUtil.configureAlarm(itemView.context)
        }

        itemView.setOnClickListener {
          // symbol must be non-null here, because the non-null assertion throws on tap
          // otherwise.
          listener?.onAlarmSelected(alarm.id, alarm.symbol!!)
        }
        return
      }
    }

  }

}
