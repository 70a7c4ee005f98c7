package com.telvinix.yibankeji.util

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageUtil {

    /**
     * The picture cropped to the view, with corners rounded by [radius] dp.
     */
    fun loadImage(context: Context, url: String?, radius: Float, imageView: ImageView) {
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(radius)))
            .into(imageView)
    }

    /**
     * The picture cropped to a circle.
     */
    fun loadImageCircle(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).circleCrop().into(imageView)
    }
}
