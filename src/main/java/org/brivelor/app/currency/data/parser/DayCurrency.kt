package org.brivelor.app.currency.data.parser

/**
 * 하루의 환율 정보
 *
 * @property date   발표 날짜
 * @property sequence   발표 회차
 * @property time   발표 시간
 * @property currencies 통화별 환율 리스트
 */
data class DayCurrency(
    val date: String,
    val sequence: String,
    val time: String,
    val currencies: List<DayCurrencyItem>
)
