/*
 * Extension helpers that color views, load images into them through Glide, choose file paths and
 * sizes for picked media, and handle clicks and clipboard copies. getMediaPath picks the path for
 * a LocalMedia item, and getCover and getWidthHeight both build on it, so changing its order of
 * checks changes their results too.
 */
package app.cyrilix.de.base.view.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import app.cyrilix.de.R
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.imageview.ShapeableImageView
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import de.hdodenhof.circleimageview.CircleImageView

/**
 * SRC_IN keeps the image's alpha but replaces its colors, so the visible shape becomes one flat
 * color.
 */
fun ShapeableImageView.tint(context: Context, @ColorRes colorRes: Int) {
    val color: Int = ContextCompat.getColor(context, colorRes)

    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun SPLTextView.textColor(context: Context, @ColorRes colorRes: Int) {
    val color: Int = ContextCompat.getColor(context, colorRes)
    setTextColor(color)
}

fun CircleImageView.loadImage(
    context: Context,
    imgUrl: String? = "",
    placeHolder: Int? = null,
): ViewTarget<ImageView?, Drawable?> {
    var placeholderImage: Drawable? = null
    placeHolder?.let {
        placeholderImage = ContextCompat.getDrawable(context, placeHolder)
    }
    // A null URL becomes an empty string, so Glide always receives a String; a non-empty URL
    // passes through unchanged.
    val url = if (imgUrl.isNullOrEmpty()) {
        ""
    } else {
        imgUrl
    }
    return Glide.with(context)
        .load(url)
        .placeholder(placeholderImage).into(this)
}

fun CircleImageView.loadImageFromUri(
    context: Context,
    options: RequestOptions,
    imgUrl: Uri? = null,
    placeHolder: Drawable? = null,
): ViewTarget<ImageView?, Drawable?> {
    return Glide.with(context)
        .load(imgUrl).apply(options)
        .placeholder(placeHolder).into(this)
}

fun ShapeableImageView.loadImage(
    context: Context,
    imgUrl: String?,
    placeHolder: Int? = null,
): ViewTarget<ImageView?, Drawable?> {
    val placeholderImage = placeHolder?.let {
        ContextCompat.getDrawable(context, placeHolder)
    }
    return Glide.with(context).load(imgUrl).placeholder(placeholderImage).into(this)
}

fun ShapeableImageView.loadImage(
    context: Context,
    options: RequestOptions,
    url: String? = null,
    placeHolder: Drawable? = null,
    thumbnail: String? = null,
): ViewTarget<ImageView?, Drawable?> {
    // The options are applied in both cases, and the placeholder is added only when one is given.
    val builder = Glide.with(context)
        .load(url).run {
            placeHolder?.let {
                apply(options).placeholder(it)
            } ?: apply(options)
        }
    // A thumbnail URL adds a second request that Glide can show while the main image loads; that
    // request is bound to this view rather than to context.
    thumbnail?.let {
        val thumbRequest = Glide.with(this)
            .load(it)
        builder.thumbnail(thumbRequest)
    }
    return builder.into(this)
}


fun LocalMedia.getMediaPath(): String {
    // Compression wins over cropping, so crop-then-compress yields compressPath and only an
    // uncompressed crop yields cutPath; with neither, androidQToPath is used unless null or empty,
    // else path.
    return if (isCut && !isCompressed) {
        // 裁剪过
        cutPath
    } else if (isCompressed) {
        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
        compressPath
    } else {
        // 原图!androidQToPath
        androidQToPath.takeIf { !it.isNullOrEmpty() } ?: path
    }
}

fun LocalMedia.getCover(): String {
    // For video items coverPath is preferred, and an empty or missing cover falls back to the
    // media path.
    return if (PictureMimeType.isHasVideo(mimeType)) {
        coverPath.takeIf { !it.isNullOrEmpty() } ?: getMediaPath()
    } else {
        getMediaPath()
    }
}

fun LocalMedia.getWidthHeight(): Pair<Int, Int> {
    val options = BitmapFactory.Options().apply {
        // Only the bounds are decoded, so no bitmap is allocated; if decoding fails, the pair
        // holds no real size.
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(getMediaPath(), options)

    return options.outWidth to options.outHeight
}

fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    // Views are looked up from the root view, so an id not found there is skipped; passing null
    // clears the listeners.
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id)?.setOnClickListener(listener)
    }
}

fun String.copyToClipboard(context: Context) {
    val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    val clip: ClipData = ClipData.newPlainText("Copied", this)
    if (clipboard != null) {
        clipboard.setPrimaryClip(clip)
    }
    Toast.makeText(
        context,
        context.getString(R.string.CopiedToClipboardInfo, 0),
        Toast.LENGTH_SHORT
    ).show()
}
