/*
 * Shows one ranking page: the current user's own entry in a header, and the ranked list below it.
 * rankType, stored in the arguments, picks the value label in initData and the ranking fetched
 * through HomeViewModel.getRanking. The observer on rankingResponse fills the header, then either
 * fills the adapter or shows the empty state. Tapping the user's own row, or the header, finishes
 * RankingActivity and posts a "mine" message. Tapping any other row opens PersonalHomepageActivity
 * for that member.
 */
package com.telvinix.yibankeji.ui.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.action.StatusAction
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.home.adapter.RankingAdapter
import com.telvinix.yibankeji.ui.mine.PersonalHomepageActivity
import com.telvinix.yibankeji.ui.widget.HintLayout
import com.telvinix.yibankeji.util.SPUtils
import com.jx.dingjianpos.base.event.Message
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The no-argument constructor lets the system recreate the fragment, and rankType then comes back
 * from the saved arguments.
 */
class RankingFragment() :
    DinkBaseFragment<RankingActivity>(), StatusAction, OnItemClickListener {

    // rankType is kept in the arguments, so a fragment the system recreates keeps its list.
    constructor(rankType: Int) : this() {
        arguments = Bundle().apply { putInt("rankType", rankType) }
    }

    /**
     * Read from the arguments on every access. requireArguments throws if no arguments were set,
     * and a Bundle without the key yields 0.
     */
    private val rankType: Int get() = requireArguments().getInt("rankType")

    lateinit var rankingAdapter: RankingAdapter

    /**
     * Koin's viewModel() scopes the model to this fragment, so each of the three pages gets its
     * own HomeViewModel and rankingResponse.
     */
    private val homeViewModel by viewModel<HomeViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_ranking
    }

    override fun initView() {
        rankingAdapter = RankingAdapter()
        rankingAdapter.setOnItemClickListener(this)
        // view!! means initView must run only after the fragment's view exists, or it throws a
        // NullPointerException.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = rankingAdapter
        }
        setOnClickListener(
            view!!.findViewById<LinearLayoutCompat>(R.id.ll_mine_layout)
        )
    }

    override fun initData() {
        // rankType 1 and 2 choose their own labels. Every other value, including 3 and the 0 from
        // missing arguments, falls to the else label.
        view!!.findViewById<AppCompatTextView>(R.id.tv_value_key).text = when (rankType) {
            1 -> {
                getString(R.string.dk_renqizhi)
            }
            2 -> {
                getString(R.string.dk_caifuzhi)
            }
            else -> {
                getString(R.string.dk_jingyanzhi)
            }
        }
        requestData()
    }

    private fun requestData() {
        // The request is sent before the observer is added, and observing with the fragment as
        // owner stops updates while the fragment is not active.
        homeViewModel.getRanking(rankType)
        homeViewModel.rankingResponse.observe(this,
            {
                if (it == null) {
                    return@observe
                }
                // Inside apply, profile, nickname, order and value are read from myRank.
                it.myRank.apply {
                    context?.let { context ->
                        Glide.with(context)
                            .load(profile)
                            .circleCrop()
                            .into(
                                view!!.findViewById<AppCompatImageView>(
                                    R.id.iv_avatar
                                )
                            )
                    }
                    view!!.findViewById<AppCompatTextView>(R.id.tv_nickname).text = nickname
                    context?.let { context ->
                        when (order) {
                            0 -> {
                                view!!.findViewById<AppCompatTextView>(R.id.tv_rank).text =
                                    getString(R.string.dk_not_no_list)
                            }
                            1 -> {
                                view!!.findViewById<AppCompatTextView>(R.id.tv_rank)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(
                                            context, R.drawable.icon_ranking_1
                                        ), null, null, null
                                    )
                            }
                            2 -> {
                                view!!.findViewById<AppCompatTextView>(R.id.tv_rank)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(
                                            context, R.drawable.icon_ranking_2
                                        ), null, null, null
                                    )
                            }
                            3 -> {
                                view!!.findViewById<AppCompatTextView>(R.id.tv_rank)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        ContextCompat.getDrawable(
                                            context, R.drawable.icon_ranking_3
                                        ), null, null, null
                                    )
                            }
                            else -> {
                                view!!.findViewById<AppCompatTextView>(R.id.tv_rank).text =
                                    order.toString()
                            }
                        }
                    }
                    view!!.findViewById<AppCompatTextView>(R.id.tv_value).text = value
                }
                // An empty list shows the empty state and leaves the adapter's previous rows
                // unchanged.
                if (it.list.isNotEmpty()) {
                    showComplete()
                    rankingAdapter.setList(it.list)
                } else {
                    showEmpty()
                }
            })
    }

    /**
     * Supplies the hint_layout view for the showComplete and showEmpty status calls used above.
     */
    override fun getHintLayout(): HintLayout {
        return findViewById(
            R.id.hint_layout
        )
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // If no user info is stored under "userInfo", the check below is false and the tapped
        // member's homepage opens.
        val userInfo = SPUtils.getParcelable(
            "userInfo",
            UserInfoBean::class.java
        )
        // Matching the stored user's id to the row's memberId tells whether the tapped row is the
        // user's own entry.
        if (userInfo?.let { it.id == rankingAdapter.data[position].memberId } == true) {
            ActivityUtils.finishActivity(RankingActivity::class.java)
            homeViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
        } else {
            val bundle = Bundle()
            // memberId is the only value passed to PersonalHomepageActivity.
            bundle.putLong("memberId", rankingAdapter.data[position].memberId)
            startWithAuthActivity(bundle, PersonalHomepageActivity::class.java)
        }
    }

    /**
     * v is compared with a fresh lookup of ll_mine_layout, the view registered in initView. Any
     * other view falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            view!!.findViewById<LinearLayoutCompat>(R.id.ll_mine_layout) -> {
                ActivityUtils.finishActivity(RankingActivity::class.java)
                homeViewModel.defUI.msgEvent.postValue(Message(0, "mine"))
            }
        }
    }
}
