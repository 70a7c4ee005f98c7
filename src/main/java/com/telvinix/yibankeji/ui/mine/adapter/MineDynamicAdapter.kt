/*
 * Lists the user's own posts and picks one of ten layouts by how many images a post has. The
 * delegate in init maps each post to a view type equal to its image count. convert then reads that
 * type back from the holder to know how many image views to fill. Every bind also sets the date
 * pieces, the content, the comment and like counts, and the like icon. Payload 100 later refreshes
 * only the like icon and count after a caller changes isLike or likeNum.
 */
package com.telvinix.yibankeji.ui.mine.adapter

import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.util.DinkUtil
import com.telvinix.yibankeji.util.ImageUtil

class MineDynamicAdapter @JvmOverloads constructor(private val personType: Int) : BaseDelegateMultiAdapter<SquareBean, BaseViewHolder>(null) {

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<SquareBean>() {
            // The view type is the number of attached images
            override fun getItemType(data: List<SquareBean>, position: Int): Int {
                val imageList = data[position].imageList
                // A null or empty imageList gives type 0, and a list of three images gives type 3.
                return if(imageList == null || imageList.isEmpty()) 0 else imageList.size
            }
        })
        // Layouts are registered for types 0 through 9. convert expects layout N to hold image
        // views iv_image up to the Nth one.
        getMultiTypeDelegate()?.let {
            it.addItemType(0, R.layout.item_mine_dynamic_0)
            it.addItemType(0, R.layout.item_mine_dynamic_0)
            it.addItemType(1, R.layout.item_mine_dynamic_1)
            it.addItemType(2, R.layout.item_mine_dynamic_2)
            it.addItemType(3, R.layout.item_mine_dynamic_3)
            it.addItemType(4, R.layout.item_mine_dynamic_4)
            it.addItemType(5, R.layout.item_mine_dynamic_5)
            it.addItemType(6, R.layout.item_mine_dynamic_6)
            it.addItemType(7, R.layout.item_mine_dynamic_7)
            it.addItemType(8, R.layout.item_mine_dynamic_8)
            it.addItemType(9, R.layout.item_mine_dynamic_9)
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: SquareBean
    ) {
        val type = holder.itemViewType
        val times: List<String>? =
            DinkUtil.getDynamicTimeByNow(item.createTime)
        // DinkUtil.getDynamicTimeByNow must return exactly four strings, read in order as year,
        // day, month and time. Year, month and time hide when empty, but day always shows. Any
        // other result leaves the date views untouched.
        if (times != null && times.size == 4) {
            holder.setGone(R.id.tv_year, TextUtils.isEmpty(times[0])).setGone(R.id.tv_month, TextUtils.isEmpty(times[2]))
                .setGone(R.id.tv_time, TextUtils.isEmpty(times[3])).setText(R.id.tv_year, times[0])
                .setText(R.id.tv_day, times[1]).setText(R.id.tv_month, times[2]).setText(R.id.tv_time, times[3])
        }
        // Zero comments or likes show as empty text rather than "0"; for example, a likeNum of 12
        // shows "12". The delete button is hidden for personType 2.
        holder.setText(R.id.tv_content, item.content).
        setText(R.id.tv_comment, if(item.commentNum == 0) "" else item.commentNum.toString())
            .setText(R.id.tv_praise, if(item.likeNum == 0) "" else item.likeNum.toString()).setGone(R.id.tv_delete, personType == 2)
        var likeDrawable: Drawable? = if(item.isLike == 1){
            ContextCompat.getDrawable(context,R.drawable.icon_praise_red)
        }else{
            ContextCompat.getDrawable(context,R.drawable.icon_praise)
        }
        holder.getView<AppCompatTextView>(R.id.tv_praise).setCompoundDrawablesWithIntrinsicBounds(likeDrawable,null,null, null)
        // These checks cascade: type N loads images 0 to N-1, so type 3 fills iv_image, iv_image2
        // and iv_image3. A type above 0 only comes from a non-null list of that size, which is why
        // the !! reads hold. Each URL gets the same processing query appended and is passed to
        // ImageUtil.loadImage with 10f.
        if (type > 0) {
            ImageUtil.loadImage(
                context,
                item.imageList!![0] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image)
            )
        }
        if (type > 1) {
            ImageUtil.loadImage(
                context,
                item.imageList!![1] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image2)
            )
        }
        if (type > 2) {
            ImageUtil.loadImage(
                context,
                item.imageList!![2] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image3)
            )
        }
        if (type > 3) {
            ImageUtil.loadImage(
                context,
                item.imageList!![3] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image4)
            )
        }
        if (type > 4) {
            ImageUtil.loadImage(
                context,
                item.imageList!![4] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image5)
            )
        }
        if (type > 5) {
            ImageUtil.loadImage(
                context,
                item.imageList!![5] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image6)
            )
        }
        if (type > 6) {
            ImageUtil.loadImage(
                context,
                item.imageList!![6] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image7)
            )
        }
        if (type > 7) {
            ImageUtil.loadImage(
                context,
                item.imageList!![7] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image8)
            )
        }
        if (type > 8) {
            ImageUtil.loadImage(
                context,
                item.imageList!![8] + "?x-oss-process=image/resize,p_100/quality,q_70",
                10f,
                holder.getView(R.id.iv_image9)
            )
        }
    }

    /**
     * Payload 100 redoes only the like icon and the like count from the current item, so a like
     * tap does not reload images. Only the first payload is read, and other payloads or flags get
     * just the super call's work.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if(payloads.size > 0 && payloads[0] is Int) {
            val flag: Int = payloads[0] as Int
            val data = getItem(position)
            if (flag == 100) {
                var likeDrawable: Drawable? = if(data.isLike == 1){
                    ContextCompat.getDrawable(context,R.drawable.icon_praise_red)
                }else{
                    ContextCompat.getDrawable(context,R.drawable.icon_praise)
                }
                holder.getView<AppCompatTextView>(R.id.tv_praise).setCompoundDrawablesWithIntrinsicBounds(likeDrawable,null,null, null)
                holder.setText(R.id.tv_praise, if(data.likeNum == 0) "" else data.likeNum.toString())
            }
        }
    }

}
