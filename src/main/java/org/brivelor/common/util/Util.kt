/*
 * Parses trimmed text and falls back to the default for null or unparsable input, so padded text
 * such as " 12 " still gives 12.
 */
package org.brivelor.common.util

fun String?.parseDoubleOr(default: Double): Double = this?.trim()?.toDoubleOrNull() ?: default

fun String?.parseIntOr(default: Int): Int = this?.trim()?.toIntOrNull() ?: default
