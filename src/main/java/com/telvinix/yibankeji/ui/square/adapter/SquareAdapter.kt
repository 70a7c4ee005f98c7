/*
 * Renders square posts in a list whose row layout depends on how many images a post has. The type
 * delegate maps each post to its image count, and that count picks one of ten layouts. `convert`
 * fills in the author, text, time, counters, like icon and delete button, then loads exactly as
 * many images as the type allows. `onBindViewHolder` also handles a like-refresh payload, which
 * updates only the praise icon and count without reloading the rest of the row.
 */
package com.telvinix.yibankeji.ui.square.adapter

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.SquareBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.util.DinkUtil
import com.telvinix.yibankeji.util.ImageUtil
import com.telvinix.yibankeji.util.SPUtils

/**
 * 广场适配器
 */
class SquareAdapter : BaseDelegateMultiAdapter<SquareBean, BaseViewHolder>() {
  init {
    // itemType为图片数量，对应item_square_0到item_square_9布局
    setMultiTypeDelegate(object : BaseMultiTypeDelegate<SquareBean>() {
      override fun getItemType(data: List<SquareBean>, position: Int): Int {
        // A null `imageList` maps to type 0, the text-only layout. For example, a post with three
        // images gets type 3 and uses `item_square_3`.
        return data[position].imageList?.size ?: 0

      }

    })
    getMultiTypeDelegate()?.apply {
      addItemType(0, R.layout.item_square_0)
        .addItemType(1, R.layout.item_square_1)
        .addItemType(2, R.layout.item_square_2)
        .addItemType(3, R.layout.item_square_3)
        .addItemType(4, R.layout.item_square_4)
        .addItemType(5, R.layout.item_square_5)
        .addItemType(6, R.layout.item_square_6)
        .addItemType(7, R.layout.item_square_7)
        .addItemType(8, R.layout.item_square_8)
        .addItemType(9, R.layout.item_square_9)
    }
  }

  override fun convert(holder: BaseViewHolder, item: SquareBean) {
    // Reads the stored user info from preferences on every bind so the delete button can be
    // matched against the post's author.
    val userInfoBean = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
    val itemViewType = holder.itemViewType
    holder.apply {
      // Zero comment or like counts show as empty text rather than "0", and an empty nickname
      // shows as "--". The delete button is hidden unless the stored user id and `memberId` match
      // when compared as strings.
      setText(R.id.tv_content, item.content)
          .setText(R.id.tv_name, if (item.nickname.isEmpty()) "--" else item.nickname)
          .setText(R.id.tv_time, DinkUtil.getFriendlyTimeSpanByNow(item.createTime))
          .setText(R.id.tv_comment, if (item.commentNum == 0) "" else item.commentNum.toString())
          .setText(R.id.tv_praise, if (item.likeNum == 0) "" else item.likeNum.toString())
          .setGone(R.id.tv_delete, userInfoBean?.id.toString() != item.memberId.toString())
      // A filled red praise icon marks posts the user has liked (`isLike == 1`), and any other
      // value shows the plain icon.
      val drawable = if (item.isLike == 1) {
        ContextCompat.getDrawable(context, R.drawable.icon_praise_red);
      } else {
        ContextCompat.getDrawable(context, R.drawable.icon_praise);
      }
      getView<AppCompatTextView>(R.id.tv_praise).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
    ImageUtil.loadImageCircle(context, item.profile, holder.getView(R.id.iv_avatar))
    // Each check loads one more image, so type 3 fills `iv_image`, `iv_image2` and `iv_image3`
    // from list indices 0 to 2. This relies on the item type equalling the list size.
    if (itemViewType > 0)
      // Every image URL gets the same fixed processing query string appended before loading, with
      // a 10F radius passed to `ImageUtil.loadImage`.
      ImageUtil.loadImage(context, item.imageList[0] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image))
    if (itemViewType > 1)
      ImageUtil.loadImage(context, item.imageList[1] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image2))
    if (itemViewType > 2)
      ImageUtil.loadImage(context, item.imageList[2] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image3))
    if (itemViewType > 3)
      ImageUtil.loadImage(context, item.imageList[3] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image4))
    if (itemViewType > 4)
      ImageUtil.loadImage(context, item.imageList[4] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image5))
    if (itemViewType > 5)
      ImageUtil.loadImage(context, item.imageList[5] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image6))
    if (itemViewType > 6)
      ImageUtil.loadImage(context, item.imageList[6] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image7))
    if (itemViewType > 7)
      ImageUtil.loadImage(context, item.imageList[7] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image8))
    if (itemViewType > 8)
      ImageUtil.loadImage(context, item.imageList[8] + "?x-oss-process=image/resize,p_100/quality,q_70", 10F, holder.getView(R.id.iv_image9))
  }

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
    super.onBindViewHolder(holder, position, payloads)
    // The partial update runs only when the first payload is an Int. Other payloads, or an empty
    // list, get no extra handling here.
    if (payloads.size > 0 && payloads[0] is Int) {
      val type = payloads[0] as Int
      val item = data[position]
      if (type == 100) { // 刷新点赞状态
        // Repeats the icon choice from `convert` so that a like toggle can refresh the icon
        // without rebinding images or text.
        val drawable = if (item.isLike == 1) {
          ContextCompat.getDrawable(context, R.drawable.icon_praise_red);
        } else {
          ContextCompat.getDrawable(context, R.drawable.icon_praise);
        }
        holder.getView<AppCompatTextView>(R.id.tv_praise).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // Applies the same blank-for-zero rule as `convert`, so a count that drops from 1 to 0
        // clears the label.
        holder.setText(R.id.tv_praise, if (item.likeNum == 0) "" else item.likeNum.toString())
      }
    }
  }

}
