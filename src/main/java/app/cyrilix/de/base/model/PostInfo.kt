package app.cyrilix.de.base.model

import java.io.Serializable

import org.json.JSONObject

/**
 * Being Serializable, any value placed in ItemData or Title must itself be serializable, or
 * writing a PostInfo throws.
 */
data class PostInfo (
	val ActivityId:String="",
	var ActivityType:Int=0,
	val CommentCount:Int=0,
	val CreatedOnDate:String="",
	val CreatedOnDateTimeStamp: Double =0.0,
	val DataObject:PostInfo?=null,
	val Fullname:String?=null,
	var IBookmarked:Int=0,
	var ILiked:Int=0,
	val IShared:Int=0,
	val IsCommentEnabled:Boolean=false,
	val IsHidden:Boolean=false,
	val ItemData:Any?=null,
	var LikeCount:Int=0,
	val LinkName:String="",
	val OnPersonId:Int=0,
	val Permission:Int=0,
	val PersonId:Int=0,
	val ProfileImage:String?=null,
	val ShareCount:Int=0,
	val Summary:String="",
	val Title:Any?=null,
	val UpdatedOnDate:String="",
	var basicPersonInfo:BasicPersonInfo?=null
):Serializable{
	// Parses ItemData as a JSON object when it looks like one, otherwise returns an empty object
	fun ItemDataObj():JSONObject{
		if(ItemData!=null){
			// Only text starting with "{" is parsed. Arrays, plain values or text with leading
			// whitespace give an empty object, while malformed text after "{" still throws
			// JSONException.
			if(ItemData.toString().startsWith("{")){
				return JSONObject(ItemData.toString())
			}else{
				return JSONObject()
			}
		}else{
			return JSONObject()
		}
	}
}
