/*
 * Shows a QR code for a string given at creation, with a title and subtitle, and a back button
 * that closes the page. getInstance stores the three values on a new instance. onCreateView
 * inflates the layout and then wires the views and listeners. In a message posted to the looper,
 * the string is encoded into a black and white bitmap, copied onto a second bitmap and handed to
 * Glide, and the loading indicator is hidden.
 */
package app.cyrilix.de.base.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.cyrilix.de.R
import app.cyrilix.de.base.activity.FragmentBase
import app.cyrilix.de.base.widgets.SPLButton
import app.cyrilix.de.base.widgets.SPLTextView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

class BA0043FR : FragmentBase() {

    private lateinit var rootView: View
    private lateinit var qrData: String
    private lateinit var title: String
    private lateinit var subTitle: String

    companion object {
        fun getInstance(qrCodeData: String, title: String, subTitle: String): BA0043FR {
            val fr = BA0043FR()
            fr.qrData = qrCodeData
            fr.title = title
            fr.subTitle = subTitle
            return fr

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.ba0043_fr, container, false)
        initComponents()

        return rootView
    }

    private fun initComponents() {
        initViews()
        initListeners()
    }

    private fun initViews() {
        showLoading()
        // Posting defers the encoding and the text setup until after onCreateView has returned
        // rootView; myLooper is non-null because onCreateView runs on the main thread.
        Handler(Looper.myLooper()!!).post {
            showQrCode()
            rootView.findViewById<SPLTextView>(R.id.title).text = title
            rootView.findViewById<SPLTextView>(R.id.sub_title).text = subTitle
        }
    }

    private fun showQrCode() {
        val writer = QRCodeWriter()
        // Encoding at 2048 by 2048 means the loop below makes about 4.2 million setPixel calls.
        // The RGB_565 bitmap takes 2 bytes per pixel, about 8 MB.
        val bitMatrix: BitMatrix = writer.encode(qrData, BarcodeFormat.QR_CODE, 2048, 2048)
        val width: Int = bitMatrix.getWidth()
        val height: Int = bitMatrix.getHeight()
        val bmp: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }

        val qrCode = getQrCodeWithCenterLogo(requireContext(), bmp, R.mipmap.ic_cyrilix_avatar)

        hideLoading()
        Glide.with(requireContext()).load(qrCode)
            .into(rootView.findViewById<ShapeableImageView>(R.id.qr_code_img))
    }

    private fun  getQrCodeWithCenterLogo(context: Context, qrcode: Bitmap, logoId: Int): Bitmap {
        // Creates a bitmap with the same size and config and draws the code onto it with an
        // identity Matrix, so the result is a pixel copy of qrcode.
        val qrCodeBackgroundImg = Bitmap.createBitmap(qrcode.width, qrcode.height, qrcode.config)
        val canvas = Canvas(qrCodeBackgroundImg)
        canvas.drawBitmap(qrcode, Matrix(), null)

        return qrCodeBackgroundImg
    }


    private fun initListeners() {
        rootView.findViewById<SPLButton>(R.id.ba0043_btn_back).setOnClickListener {
            finishPage()
        }
    }
}
