/*
 * Downloads the KEB Hana exchange rate page and parses it with Jsoup. The first element with the
 * "printdiv mt10" classes supplies the date and time, and these are stored in the inherited fields
 * before any rows are read. Each tr inside every tbody is then mapped by fixed cell index onto a
 * CurrencyRate. Rows that fail are skipped. An error in the header aborts the loop, and the list
 * is returned as it stands.
 */
package org.brivelor.app.currency.data.parser

import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.network.HttpClient
import org.brivelor.common.util.parseDoubleOr
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode

/**
 * KEB하나은행 웹사이트에서 현재 환율을 파싱하는 클래스
 */
class KebParser : BaseParser() {

    val url: String
        get() = "https://www.kebhana.com/foreign/rate/wpfxd458_01p_01.do"

    override fun parse(httpHelper: HttpClient): List<CurrencyRate> {
        val body = httpHelper.getBody(url)
        val rates: MutableList<CurrencyRate> = mutableListOf()

        try {
            val doc = Jsoup.parse(body)
            // Every row of every tbody.
            val rows = doc.select("tbody").select("tr")

            // Fetching a missing header element, or a failed cast in parseHeader, throws here. The
            // catch then returns an empty list and leaves date and time unchanged.
            val timeElements = doc.getElementsByClass("printdiv mt10").first()
            val (date, time) = parseHeader(timeElements)

            this.date = date
            this.time = time

            if (CurrencyFlags.devModeEnabled) Log.d("[KebParser]", "$date == $time")

            for (tr in rows) {
                val rate = parseRow(tr)
                Log.d("[KebParser]", rate.toString())
                if (rate != null) {
                    rates.add(rate)
                }
            }
        } catch (e: Exception) {
            Log.e("[KebParser]", "Failed to get currency information")
        }

        return rates
    }

    private fun parseRow(element: Element): CurrencyRate? {
        val rate = CurrencyRate()

        try {
            val cells = element.select("td")

            // Cells 5 and 7 are not read. A row with fewer than ten td cells throws
            // IndexOutOfBoundsException and yields null, so it is dropped.
            rate.code = cells.get(0).ownText()
            rate.currencyName = cells.get(1).ownText()
            rate.send = cells.get(2).ownText().replace(",", "").parseDoubleOr(0.0)
            rate.receive = cells.get(3).ownText().replace(",", "").parseDoubleOr(0.0)
            rate.buy = cells.get(4).ownText().replace(",", "").parseDoubleOr(0.0)
            rate.sell = cells.get(6).ownText().replace(",", "").parseDoubleOr(0.0)
            rate.standard = cells.get(8).ownText().replace(",", "").parseDoubleOr(0.0)
            rate.usdRatio = cells.get(9).ownText().replace(",", "").parseDoubleOr(0.0)
        } catch (e: Exception) {
            if (CurrencyFlags.logEnabled) e.printStackTrace()

            return null
        }

        return rate
    }

    private fun parseHeader(element: Element): Pair<String, String> {
        val textElement = element.select("p").first()

        // Date and time are taken from fixed child nodes 2 and 6 of the first p. If those
        // positions are not text nodes, the cast throws.
        val dateElement = textElement.childNode(2)
        val date = (dateElement as TextNode).text()

        val timeElement = textElement.childNode(6)
        val time = (timeElement as TextNode).text()

        // Korean date units become dots, so "YYYY년 MM월 DD일" turns into "YYYY.MM.DD".
        val formattedDate = date.trim().replace(" ", "").replace(":", "").replace("년", ".").replace("월", ".").replace("일", "")
        // For example, "09 시 05 분" becomes "09시05분", then "09:05분", then "09:05". A result shorter
        // than five characters makes substring throw.
        val formattedTime = time.trim().replace(" ", "").replace(":", "").replace("시", ":").replace("분", "").substring(0, 5)

        return Pair(formattedDate, formattedTime)
    }
}
