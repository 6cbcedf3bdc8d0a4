package org.brivelor.app.currency.data.parser

import org.brivelor.app.currency.data.CurrencyRate
import org.brivelor.app.network.HttpClient

/**
 * 웹 소스에서 환율 정보를 추출하는 파서의 기본 클래스
 */
abstract class BaseParser {
    /**
     * Set by a subclass's parse(); null until a page has supplied a value.
     */
    var date: String? = null
    var time: String? = null

    abstract fun parse(httpHelper: HttpClient): List<CurrencyRate>
}
