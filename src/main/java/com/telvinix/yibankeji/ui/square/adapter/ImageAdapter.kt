/*
 * Binds image URL strings into `iv_image` views with Glide, cropping each one with rounded
 * corners.
 */
package com.telvinix.yibankeji.ui.square.adapter

import android.util.TypedValue
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R

 class ImageAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_dynamic_image
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Turns 10dp into pixels for the current screen density, for example 20px on a 2.0-density
        // display. It is recomputed on every bind.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.resources.displayMetrics).toInt()
        val roundedCorners = RoundedCorners(radius)
        Glide.with(context).load(item).transform(roundedCorners).into(holder.getView<ImageView>(R.id.iv_image))
    }

}
