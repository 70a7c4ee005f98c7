/*
 * Lists the IM friends and opens a friend's homepage on a tap, passing the friend's user id as the
 * long memberId. Each onResume asks the friendship manager for the friend list and the pending
 * applications. Their callbacks refill the adapter and set the new-friend badge, and a failure
 * leaves the screen unchanged. The new-friend row opens the applications screen.
 */
package com.telvinix.yibankeji.ui.message

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlinx.android.synthetic.main.activity_friend.*

/**
 * 我的好友
 */
class FriendActivity : DinkBaseActivity() {

    private val friendAdapter = object :
        BaseQuickAdapter<V2TIMFriendInfo, BaseViewHolder>(R.layout.item_friend) {
        override fun convert(holder: BaseViewHolder, item: V2TIMFriendInfo) {
            // The remark wins, then the profile nickname, then the user id: an empty remark with
            // nickname "nick" shows nick, and with no nickname the id is shown.
            val name = if (item.friendRemark.isNullOrEmpty()) item.userProfile?.nickname else item.friendRemark
            holder.setText(R.id.tv_name, if (name.isNullOrEmpty()) item.userID else name)
        }
    }

    override fun getLayoutId() = R.layout.activity_friend

    override fun initView() {
        friendAdapter.setOnItemClickListener { _, _, position ->
            val bundle = Bundle()
            // The IM user id is parsed as a number here, so friends are expected to have numeric
            // ids.
            bundle.putLong("memberId", friendAdapter.data[position].userID.toLong())
            ActivityUtils.startActivity(bundle, PersonalHomepageActivity::class.java)
        }
        recycler_view.adapter = friendAdapter
        setOnClickListener(layout_new_friend)
    }

    override fun initData() {
    }

    // Friends and applications change on other screens, so both are read again on every return.
    override fun onResume() {
        super.onResume()
        val friendshipManager = V2TIMManager.getFriendshipManager()
        friendshipManager.getFriendList(object : V2TIMValueCallback<List<V2TIMFriendInfo>> {
            override fun onSuccess(friends: List<V2TIMFriendInfo>) {
                friendAdapter.setList(friends)
            }

            override fun onError(code: Int, desc: String?) {
            }
        })
        friendshipManager.getFriendApplicationList(object : V2TIMValueCallback<V2TIMFriendApplicationResult> {
            override fun onSuccess(result: V2TIMFriendApplicationResult) {
                val count = result.friendApplicationList.size
                tv_new_friend_num.text = count.toString()
                // Zero hides the badge instead of showing 0.
                tv_new_friend_num.visibility = if (count == 0) View.GONE else View.VISIBLE
            }

            override fun onError(code: Int, desc: String?) {
            }
        })
    }

    override fun onClick(v: View?) {
        // Only the new-friend row is given this listener in initView.
        if (v == layout_new_friend) {
            ActivityUtils.startActivity(NewFriendActivity::class.java)
        }
    }
}
