/*
 * Callback through which the alarm list reports a tapped alarm's id and symbol.
 */
package org.brivelor.app.currency.alarm.ui

interface AlarmListener {

  fun onAlarmSelected(alarmId: Long, symbol: String)

}
