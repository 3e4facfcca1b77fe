package app.cyrilix.de.base.model

/**
 * As a data class, two results are equal only when all four fields match.
 */
data class SearchResultInfo(
    val ItemCount : Int,
    val SearchText : String,
    val SearchType : Int,
    val ReferenceId : String
)
