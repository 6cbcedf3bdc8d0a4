package org.brivelor.app.currency.data.parser

/**
 * 통화별 가치 저장
 *
 * @property standard 기준 환율
 * @property symbol 화폐 통화 3자리 기호
 */
data class DayCurrencyItem(
    val standard: Double,
    val symbol: String
)
