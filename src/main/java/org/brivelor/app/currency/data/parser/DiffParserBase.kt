package org.brivelor.app.currency.data.parser

import android.content.Context
import org.brivelor.app.network.HttpClient

/**
 * 환율 변동(diff) 정보를 파싱하는 기본 클래스.
 * 발표 날짜, 발표 회차, 통화별 diff 값을 보관한다.
 */
abstract class DiffParserBase {
    var date: String? = null
    /**
     * -1 means no announcement round has been parsed yet.
     */
    var sequence = -1
    val diffs = HashMap<String, Double>()

    /**
     * Default returns false, so a subclass that does not override it always reports failure.
     */
    open fun parse(context: Context, httpHelper: HttpClient, date: String? = null): Boolean = false
}
