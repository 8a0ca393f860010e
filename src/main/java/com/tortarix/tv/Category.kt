/*
 * Holds one category's identifier and its display name as two strings.
 */
package com.tortarix.tv

data class Category(val category_id: String, val category_name: String)
