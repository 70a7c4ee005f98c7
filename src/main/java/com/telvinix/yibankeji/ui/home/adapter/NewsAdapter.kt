/*
 * Shows feed items in one of four layouts, chosen by how many images each item has. The multi-type
 * delegate maps each item to a type from 0 to 3, and each type is registered to its own layout.
 * convert then reads the holder's view type to decide how many image views to fill. The type
 * therefore also counts how many entries in imageList exist and get loaded.
 */
package com.telvinix.yibankeji.ui.home.adapter

import android.util.TypedValue
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean

class NewsAdapter: BaseDelegateMultiAdapter<SquareBean, BaseViewHolder>() {
    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<SquareBean>() {
            override fun getItemType(data: List<SquareBean>, position: Int): Int {
                // A null or empty image list gives type 0, the text-only layout. For example, 5
                // images give type 3.
                if (data[position]?.imageList==null || data[position]?.imageList?.isEmpty()!!) {
                    return 0
                }else{
                    // Layouts go up to three images, so more than three show the first three.
                    return data[position]?.imageList?.size!!.coerceAtMost(3)
                }
            }
        })

        //按图片数量注册对应布局,采用链式注册写法
        getMultiTypeDelegate()?.addItemType(0, R.layout.item_news_0)
            ?.addItemType(1, R.layout.item_news_1)
            ?.addItemType(2, R.layout.item_news_2)
            ?.addItemType(3, R.layout.item_news_3)
    }

    override fun convert(holder: BaseViewHolder, item: SquareBean) {
        val itemViewType = holder.itemViewType
        // TextUtils.isEmpty is true for both null and "", so a missing nickname shows "--". Zero
        // like or comment counts show empty text, while views always show the number.
        holder.setText(R.id.tv_title,item.title)
            .setText(R.id.tv_name,if (TextUtils.isEmpty(item.nickname))"--" else item.nickname)
            .setText(R.id.tv_browse, item.viewNum.toString())
            .setText(R.id.tv_praise, if (item.likeNum==0) "" else item.likeNum.toString())
            .setText(R.id.tv_comment, if (item.commentNum==0) "" else item.commentNum.toString())

        // Converts 10dp to pixels for the current screen, for example 30px at density 3.0. toInt
        // drops any fraction.
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            context.resources.displayMetrics
        ).toInt()

        val roundedCorners = RoundedCorners(cornerRadius)
        // Each block loads image i only when the type is greater than i. So type 2 fills iv_image
        // and iv_image2, and that layout only needs those two views.
        if(itemViewType>0) {
            Glide.with(context)
                .load(item.imageList[0])
                .transform(roundedCorners)
                .into(holder.getView<ImageView>(R.id.iv_image))
        }
        if(itemViewType>1){
            Glide.with(context)
                .load(item.imageList[1])
                .transform(roundedCorners)
                .into(holder.getView<ImageView>(R.id.iv_image2))
        }
        if(itemViewType>2){
            Glide.with(context)
                .load(item.imageList[2])
                .transform(roundedCorners)
                .into(holder.getView<ImageView>(R.id.iv_image3))
        }
    }
}
