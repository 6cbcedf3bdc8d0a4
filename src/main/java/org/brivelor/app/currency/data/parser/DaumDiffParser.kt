/*
 * Downloads the Daum mobile exchange page and fills the inherited diff state. It reads the
 * announcement sequence and date from the header paragraph. For each linked table row it stores
 * the current index minus its change amount in diffs, keyed by the last three characters of the
 * row's link. It returns false when no sequence is found or when anything throws, and true
 * otherwise.
 */
package org.brivelor.app.currency.data.parser

import android.content.Context
import android.util.Log
import org.brivelor.app.currency.CurrencyFlags
import org.brivelor.app.network.HttpClient
import org.brivelor.common.util.parseDoubleOr
import org.brivelor.common.util.parseIntOr
import org.jsoup.Jsoup

/**
 *  Daum 통화별 환율 변동 정보
 *    : 웹 소스에서 발표 회차와 날짜를 얻고, 통화별 diff(현재 기준 - 변동폭)를 저장
 */
class DaumDiffParser : DiffParserBase() {
    val url: String
        get() = "http://m.exchange.daum.net/mobile/exchange/exchangeMain.daum"

    override fun parse(context: Context, httpHelper: HttpClient, date: String?): Boolean {
        val html = httpHelper.getBody(url)
        try {
            val doc = Jsoup.parse(html)

            // 합차(Diff) 발표 기준일과 회차
            val header = doc.select("p.informerTxt").text()
            // Both fields are assigned before the sequence check, so a header without a match
            // still overwrites date while sequence becomes -1 and the method returns false.
            sequence = findSequence(header)
            this@DaumDiffParser.date = findDate(header)
            if (sequence == -1) return false

            // 웹 소스의 합차 diff 취득
            for (row in doc.select("table.dtable tbody tr.link")) {
                // 링크 끝 3글자가 화폐 심볼
                val href = row.select("td.name a").attr("href")
                // This takes the final three characters of the href, so a link ending in "USD"
                // gives "USD". An href shorter than three characters throws, and the outer catch
                // then makes the whole parse return false.
                val currencySymbol = href.substring(href.lastIndex - 2, href.lastIndex + 1)

                // 변동폭
                val subValue = row.select("td.idx_fluc").text()
                        .replace(" ", "")
                        .replace("▼", "-")
                        .replace("▲", "")
                // "▼" becomes a minus sign and "▲" is dropped, so a fall such as "▼ 2.30" parses
                // to -2.3 and a rise to a positive value.
                val prev = subValue.trim().parseDoubleOr(0.0)
                // 현재 기준 발표
                val idxValue = row.select("td.idx").text()
                        .replace(" ", "")
                        .replace(",", "")
                val now = idxValue.trim().parseDoubleOr(0.0)

                if (currencySymbol.isNotEmpty()) {
                    // The stored value is the index before the change: with now 1130.5 and a
                    // change of -2.3, the diff is 1130.5 - (-2.3) = 1132.8. A symbol that appears
                    // again in a later row overwrites the earlier entry.
                    diffs.put(currencySymbol, now - prev)
                    if (CurrencyFlags.devModeEnabled) {
                        Log.d("[DaumDiffParser]", "${diffs[currencySymbol]}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    // 발표 회차("숫자+회"), 찾지 못하면 -1
    private fun findSequence(value: String): Int {
        // Only the first digits-plus-"회" run counts, so "12회" yields 12.
        return Regex("[0-9]+회").find(value)?.value?.replace("회", "").parseIntOr(-1)
    }

    // 발표 날짜
    private fun findDate(value: String): String? {
        // The unescaped "." matches any single character, so the first run such as "03.12" or
        // "03/12" is returned as written.
        return Regex("[0-9]+.[0-9]+").find(value)?.value
    }
}
