/*
 * Immutable record whose fields Gson maps to and from the capitalized JSON keys ItemCount,
 * SearchText, SearchType and ReferenceId.
 */
package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

data class SearchResultInfo(
    @SerializedName("ItemCount") val itemCount : Int,
    @SerializedName("SearchText") val searchText : String,
    @SerializedName("SearchType") val searchType : Int,
    @SerializedName("ReferenceId") val referenceId : String
)
