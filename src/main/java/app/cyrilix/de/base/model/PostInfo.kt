/*
 * Holds one post or activity record whose fields Gson fills from the capitalized JSON keys, with
 * dataObject nesting another PostInfo. The var fields (activity type, bookmark and like flags,
 * like count, basicPersonInfo) can be changed after parsing, and ItemDataObj reads the loosely
 * typed itemData back as an org.json JSONObject.
 */
package app.cyrilix.de.base.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.json.JSONObject

/**
 * Being Serializable, any value placed in itemData or title must itself be serializable, or
 * writing a PostInfo throws.
 */
data class PostInfo (
	@SerializedName("ActivityId") val activityId:String="",
	@SerializedName("ActivityType") var activityType:Int=0,
	@SerializedName("CommentCount") val commentCount:Int=0,
	@SerializedName("CreatedOnDate") val createdOnDate:String="",
	@SerializedName("CreatedOnDateTimeStamp") val createdOnDateTimeStamp: Double =0.0,
	@SerializedName("DataObject") val dataObject:PostInfo?=null,
	@SerializedName("Fullname") val fullname:String?=null,
	@SerializedName("IBookmarked") var iBookmarked:Int=0,
	@SerializedName("ILiked") var iLiked:Int=0,
	@SerializedName("IShared") val iShared:Int=0,
	@SerializedName("IsCommentEnabled") val isCommentEnabled:Boolean=false,
	@SerializedName("IsHidden") val isHidden:Boolean=false,
	@SerializedName("ItemData") val itemData:Any?=null,
	@SerializedName("LikeCount") var likeCount:Int=0,
	@SerializedName("LinkName") val linkName:String="",
	@SerializedName("OnPersonId") val onPersonId:Int=0,
	@SerializedName("Permission") val permission:Int=0,
	@SerializedName("PersonId") val personId:Int=0,
	@SerializedName("ProfileImage") val profileImage:String?=null,
	@SerializedName("ShareCount") val shareCount:Int=0,
	@SerializedName("Summary") val summary:String="",
	@SerializedName("Title") val title:Any?=null,
	@SerializedName("UpdatedOnDate") val updatedOnDate:String="",
	var basicPersonInfo:BasicPersonInfo?=null
):Serializable{
	// Parses itemData as a JSON object when it looks like one, otherwise returns an empty object
	fun ItemDataObj():JSONObject{
		if(itemData!=null){
			// Only text beginning with "{" is parsed, so an itemData of "[1,2]" or 42 gives an
			// empty object instead.
			if(itemData.toString().startsWith("{")){
				// JSONObject throws JSONException here when the text starts with "{" but is not
				// valid JSON.
				return JSONObject(itemData.toString())
			}else{
				return JSONObject()
			}
		}else{
			// A null itemData also yields an empty object, so callers never get null back.
			return JSONObject()
		}
	}
}
