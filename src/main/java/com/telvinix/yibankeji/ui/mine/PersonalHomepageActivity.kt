/*
 * Shows another member's profile page, picked by the "memberId" extra, with a collapsing header,
 * counters, avatar, action buttons and a two-tab pager of that member's posts and profile data.
 * initView wires clicks, pull-to-refresh and the tab indicator, and initData reads the viewer's
 * own cached user info and the service config, asks MineViewModel for the member's info and
 * subscribes to its LiveData. Responses are stored in userInfoBean and drawn by updateView.
 * Follow, gift and love changes come back as defUI.msgEvent messages that patch userInfoBean or
 * the local coin balance. Most actions guard on userInfoBean and do nothing until the member's
 * info has arrived.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.telvinix.frame.base.BaseDialog
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.frame.widget.ScrollViewPager
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.ServiceConfigBean
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.frame.common.DinkBaseActivity
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.dialog.AddFriendDialog
import com.telvinix.yibankeji.ui.dialog.PersonalHomepageBottomDialog
import com.telvinix.yibankeji.ui.dialog.SendGiftDialog
import com.telvinix.yibankeji.ui.dialog.UIDialog
import com.telvinix.yibankeji.ui.message.ChatActivity
import com.telvinix.yibankeji.ui.mine.wallet.WalletActivity
import com.telvinix.yibankeji.ui.widget.MineVerticalLayout
import com.telvinix.yibankeji.ui.widget.ScaleTransitionPagerTitleView
import com.telvinix.yibankeji.ui.widget.XCollapsingToolbarLayout
import com.telvinix.yibankeji.util.GlideEngine
import com.telvinix.yibankeji.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.jx.dingjianpos.base.event.Message
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.component.CircleImageView
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the collapsing toolbar's scrim listener to restyle the title bar, and as the refresh
 * listener to reload both the member info and the posts tab.
 */
class PersonalHomepageActivity : DinkBaseActivity(),
    XCollapsingToolbarLayout.OnScrimsListener, OnRefreshListener {

    /**
     * Kept so onRefresh can call refreshData on the posts tab; it is created in
     * initMagicIndicator.
     */
    private var personalDynamicFragment: PersonalDynamicFragment? = null
    private var personalDataFragment: PersonalDataFragment? = null
    /**
     * The member being viewed. It stays null until userInfoByMemberIdResponse delivers it, and
     * later its attention and love fields are overwritten locally from msgEvent messages.
     */
    private var userInfoBean: UserInfoBean? = null

    private val mineViewModel by viewModel<MineViewModel>()

    /**
     * Assigned in initMagicIndicator, so it must not be read before initView has run.
     */
    private lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<PersonalHomepageActivity>>

    /**
     * Tab titles for the indicator. Their order must match the order in which fragments are added
     * to pagerAdapter (posts first, profile data second), because index i of this array labels
     * page i.
     */
    private val channelList = arrayOf(
        "动态",
        "个人资料"
    )
    /**
     * Stays -1 until initView reads the extra. It is then passed to PersonalDynamicFragment and to
     * every member-info request.
     */
    private var memberId: Long = -1
    /**
     * The viewer's own coin count, with -1 meaning not yet known. sendFlower relies on that value,
     * and each confirmed gift lowers it by flowerPrice.
     */
    private var balance = -1
    /**
     * The price of one flower, used both to check the balance and to build the dialogs. It stays 1
     * unless the cached config carries a non-empty flowerPrice.
     */
    private var flowerPrice = 1
    /**
     * The attention state the last follow tap asked for, posted when attentionResponse answers.
     */
    private var state = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_homepage
    }

    override fun initView() {
        // Pads the toolbar so it sits below the status bar when the header is drawn under it.
        ImmersionBar.setTitleBar(this, findViewById<Toolbar>(R.id.mine_tool_bar))
        findViewById<XCollapsingToolbarLayout>(R.id.mine_tool_bar_layout).setOnScrimsListener(this)
        // Must be read before initMagicIndicator, which hands memberId to the posts fragment.
        memberId = getLong("memberId")
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        // The page only refreshes downwards; paging is left to the tab fragments.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        setOnClickListener(
            findViewById(R.id.iv_avatar),
            findViewById(R.id.layout_attention),
            findViewById(R.id.layout_fans),
            findViewById(R.id.btn_attention),
            findViewById(R.id.btn_send_message),
            findViewById(R.id.btn_temp_send_message),
            findViewById(R.id.iv_gift)
        )
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        // Both tab fragments are built here, and only the posts tab is tied to the viewed member
        // through its constructor.
        personalDynamicFragment = PersonalDynamicFragment(memberId)
        personalDataFragment = PersonalDataFragment()
        pagerAdapter = BaseFragmentAdapter(this)
        pagerAdapter.addFragment(personalDynamicFragment!!)
        pagerAdapter.addFragment(personalDataFragment!!)
        // Lazy mode is set on the adapter before the adapter is attached to the pager.
        pagerAdapter.setLazyMode(true)
        findViewById<ScrollViewPager>(R.id.view_pager).setAdapter(pagerAdapter)
        findViewById<MagicIndicator>(R.id.magic_indicator).setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(getContext())
        // Sets the horizontal pivot that CommonNavigator uses when it scrolls the title strip to
        // keep the selected tab in view.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return channelList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = channelList[index]
                colorTransitionPagerTitleView.setTextSize(18f)
                // Normal and selected colours are the same, so colour gives no cue for the
                // selected tab.
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.C333333)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.C333333)
                // Tapping a title only moves the pager. The page-change listener below then moves
                // the indicator.
                colorTransitionPagerTitleView.setOnClickListener {
                    findViewById<ScrollViewPager>(R.id.view_pager).setCurrentItem(index)
                }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws a fixed 14dp line, set through lineWidth, instead of sizing
                // the line to the title text.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 14.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D500F9"))
                return indicator
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(commonNavigator)
        // MagicIndicator is not bound to the pager on its own here, so this listener forwards
        // every scroll, select and state event to it.
        findViewById<ScrollViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrolled(
                        position,
                        positionOffset,
                        positionOffsetPixels
                    )
                }

                override fun onPageSelected(position: Int) {
                    findViewById<MagicIndicator>(R.id.magic_indicator).onPageSelected(position)
                    // Asks the ScrollViewPager to re-measure for the page that was just selected.
                    findViewById<ScrollViewPager>(R.id.view_pager)
                        .reMeasureCurrentPage(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    findViewById<MagicIndicator>(R.id.magic_indicator).onPageScrollStateChanged(state)
                }
            })
    }

    override fun initData() {
        // The signed-in user's own profile must already be cached under "userInfo". The !! throws
        // if it is missing.
        mUserInfo =
            SPUtils.getParcelable("userInfo", UserInfoBean::class.java)!!
        // Because the balance is seeded from the cache, sendFlower's reload branch runs only if
        // the cached coin count is itself -1.
        balance = mUserInfo.dingCoin
        // Fills the gift banner with the viewer's own avatar and nickname; the banner appears
        // after a gift is sent.
        Glide.with(getContext()).load(mUserInfo.profile)
            .into(findViewById(R.id.iv_sender_avatar))
        findViewById<AppCompatTextView>(R.id.tv_sender_nickname).text = mUserInfo.nickname

        val config =
            SPUtils.getParcelable("config", ServiceConfigBean::class.java)
        // The config stores the price as a string. For example "5" becomes 5, a non-numeric value
        // makes toInt throw, and a missing config or empty value keeps the default of 1.
        if (config != null && !TextUtils.isEmpty(config.flowerPrice)) {
            flowerPrice = config.flowerPrice!!.toInt()
        }

        // The request is sent before the observers below are registered. LiveData holds the latest
        // value, so a response that arrives first is still handed to an observer when it
        // registers.
        requestData()
        mineViewModel.defUI.msgEvent.observe(this, Observer<Message> { message ->
            when (message.msg) {
                "updateAttention" -> {
                    // arg1 carries the new attention state. updateView then redraws the follow
                    // button and the mutual-follow tag.
                    userInfoBean?.attention = message.arg1
                    updateView()
                }
                "sendGift" -> {
                    // The banner is shown for 2 seconds and then set to INVISIBLE rather than
                    // GONE, so it keeps its layout space.
                    findViewById<LinearLayoutCompat>(R.id.layout_gift_sender).visibility =
                        View.VISIBLE
                    postDelayed({
                        findViewById<LinearLayoutCompat>(R.id.layout_gift_sender).visibility =
                            View.INVISIBLE
                    }, 2000)
                    // Keeps the local balance in step without reloading. For example, a balance of
                    // 10 with a price of 3 leaves 7, and the next tap in sendFlower compares 7
                    // against the price.
                    balance -= flowerPrice
                }
                "updateSecretLove" -> {
                    // Only the stored love value changes; nothing is redrawn for it.
                    userInfoBean?.love = message.arg1
                }
                else -> {
                }
            }
        })

        // The response body is ignored. Success is turned into an updateAttention message that
        // carries the state chosen in requestAttention, which the msgEvent handler above then
        // applies.
        mineViewModel.attentionResponse.observe(this,
            Observer<String?> { _ ->
                mineViewModel.defUI.msgEvent.postValue(
                    Message(0, "updateAttention", state)
                )
                toast(getString(R.string.dk_toast_operate_success))
            })

        // Each member-info response, from the first load or from a pull-to-refresh, ends the
        // refresh animation, replaces userInfoBean and redraws the page.
        mineViewModel.userInfoByMemberIdResponse.observe(
            this,
            androidx.lifecycle.Observer { infoBean ->
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                userInfoBean = infoBean
                updateView()
            })
    }

    /**
     * Redraws every profile view from userInfoBean and does nothing while it is still null, so it
     * can be called safely from any message.
     */
    fun updateView() {
        userInfoBean?.also {
            findViewById<MineVerticalLayout>(R.id.layout_secret_loved).setValue(
                it.beLoveNum.toString())
            findViewById<MineVerticalLayout>(R.id.layout_attention).setValue(
                it.attentionNum.toString())
            findViewById<MineVerticalLayout>(R.id.layout_fans).setValue(
                it.beAttentionNum.toString())
            findViewById<MineVerticalLayout>(R.id.layout_visitor).setValue(
                it.visitorNum.toString())
            if (TextUtils.isEmpty(it.profile)) {
                // With no profile picture, gender 2 gets the female placeholder. Gender 1 and any
                // other value get the male one.
                val resId: Int = when (it.gender) {
                    1 -> {
                        R.drawable.img_male_select
                    }
                    2 -> {
                        R.drawable.img_female_select
                    }
                    else -> {
                        R.drawable.img_male_select
                    }
                }
                Glide.with(this).load(resId)
                    .into(findViewById(R.id.iv_avatar))
            } else {
                Glide.with(this)
                    .load(it.profile)
                    .into(findViewById(R.id.iv_avatar))
            }
            findViewById<AppCompatTextView>(R.id.tv_nickname).text = it.nickname
            findViewById<TitleBar>(R.id.title_bar).title = it.nickname

            // The VIP badge shows only when isAdVip() returns exactly 1.
            findViewById<AppCompatImageView>(R.id.iv_ad_vip).visibility =
                if (it.isAdVip() == 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            // Puts a gender icon at the end of the nickname. An unknown gender passes null, which
            // removes any icon drawn earlier.
            getContext()?.also { context ->
                val drawable = when (it.gender) {
                    1 -> {
                        ContextCompat.getDrawable(context, R.drawable.icon_mine_male)
                    }
                    2 -> {
                        ContextCompat.getDrawable(context, R.drawable.icon_mine_female)
                    }
                    else -> {
                        null
                    }
                }
                findViewById<AppCompatTextView>(R.id.tv_nickname).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    drawable,
                    null
                )
            }
            // Shows "--" when the introduction is null or empty.
            findViewById<AppCompatTextView>(R.id.tv_signature).text =
                if (TextUtils.isEmpty(it.introduction)) "--" else it.introduction
            Glide.with(this)
                .load(if (TextUtils.isEmpty(it.background)) R.drawable.img_mine_top_bg else it.background)
                .into(findViewById(R.id.iv_background))
            // A value of 2 from isAttention() marks a mutual follow. Value 1 is still counted as
            // following by the button below, but shows no tag.
            findViewById<AppCompatTextView>(R.id.tv_tag_each_attentioned).visibility =
                if (it.isAttention() == 2) View.VISIBLE else View.GONE

            findViewById<AppCompatTextView>(R.id.tv_tag_each_friend).visibility =
                if (it.isFriend() == 1) View.VISIBLE else View.GONE

            // Only 0 counts as not followed. Any other value, including 2, shows the cancel-follow
            // style, and requestAttention uses the same split.
            if (it.isAttention() == 0) {
                findViewById<AppCompatButton>(R.id.btn_attention).text =
                    getString(R.string.dk_attention)
                findViewById<AppCompatButton>(R.id.btn_attention).setTextColor(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.white
                    )
                )
                findViewById<AppCompatButton>(R.id.btn_attention).setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        getContext(),
                        R.drawable.selector_btn_purple_r20
                    )
                )
            } else {
                findViewById<AppCompatButton>(R.id.btn_attention).text =
                    getString(R.string.dk_cancel_attention)
                findViewById<AppCompatButton>(R.id.btn_attention).setTextColor(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.AAAAAA
                    )
                )
                findViewById<AppCompatButton>(R.id.btn_attention).setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        getContext(),
                        R.drawable.selector_btn_white_r20
                    )
                )
            }

            // Friends get one button that sends a message. Non-friends see a separate
            // temporary-message button, and the main button becomes add-friend.
            findViewById<AppCompatButton>(R.id.btn_temp_send_message).visibility =
                if (it.isFriend() == 1) View.GONE else View.VISIBLE
            findViewById<AppCompatButton>(R.id.btn_send_message).text =
                getString(if (it.isFriend() == 1) R.string.dk_btn_send_message else R.string.dk_btn_add_friend)
        }
    }

    /**
     * The title bar's right icon opens a bottom sheet that shares mineViewModel, so results it
     * posts to msgEvent reach the handler in initData.
     */
    override fun onRightClick(v: View) {
        userInfoBean?.let {
            PersonalHomepageBottomDialog.Builder(getContext())
                .initViewModel(mineViewModel)
                .setUserInfo(it)
                .show()
        }
    }

    private fun requestData() {
        mineViewModel.getUserInfoByMemberId(memberId)
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        if (shown) {
            getContext()?.also {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it,
                        R.color.C333333
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.WHITE)
            findViewById<TitleBar>(R.id.title_bar).setRightIcon(R.drawable.icon_more_black)
        } else {
            getContext()?.also {
                findViewById<TitleBar>(R.id.title_bar).setTitleColor(
                    ContextCompat.getColor(
                        it,
                        R.color.white
                    )
                )
            }
            findViewById<TitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
            findViewById<TitleBar>(R.id.title_bar).setRightIcon(R.drawable.icon_more_white)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        personalDynamicFragment?.also {
            it.refreshData()
        }
        requestData()
    }

    /**
     * Each branch compares the clicked view by identity with a fresh findViewById lookup of one of
     * the registered views.
     */
    override fun onClick(v: View) {
        if (v == findViewById<CircleImageView>(R.id.iv_avatar)) {
            previewAvatar()
        } else if (v == findViewById<MineVerticalLayout>(R.id.layout_attention)) {
            userInfoBean?.also {
                val bundle = Bundle()
                // The following and followers counters open the same screen with type 1 or 2.
                // personType is 2 in both cases, and memberId is the viewed member's id rather
                // than the viewer's.
                bundle.putInt("type", 1)
                bundle.putInt("personType", 2)
                bundle.putLong("memberId", it.id)
                ActivityUtils.startActivity(bundle, AttentionActivity::class.java)
            }
        } else if (v == findViewById<MineVerticalLayout>(R.id.layout_fans)) {
            userInfoBean?.also {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putInt("personType", 2)
                bundle.putLong("memberId", it.id)
                ActivityUtils.startActivity(bundle, AttentionActivity::class.java)
            }
        } else if (v == findViewById<AppCompatButton>(R.id.btn_send_message)) {
            // The main button's action follows updateView's labelling: it opens the chat for a
            // friend and the add-friend dialog otherwise.
            userInfoBean?.also {
                if (it.isFriend() == 1) {
                    startChatActivity(it)
                } else {
                    showAddFriendDialog(it)
                }
            }

        } else if (v == findViewById<AppCompatButton>(R.id.btn_temp_send_message)) {
            // The temporary-message button opens a chat without any friendship check.
            userInfoBean?.also {
                startChatActivity(it)
            }
        } else if (v == findViewById<AppCompatButton>(R.id.btn_attention)) {
            requestAttention()
        } else if (v == findViewById<AppCompatImageView>(R.id.iv_gift)) {
            sendFlower()
        }
    }

    /**
     * Opens a full-screen preview of a one-item list at index 0. If the member info has not
     * loaded, the path is set to null.
     */
    private fun previewAvatar() {
        val localMedia = LocalMedia()
        localMedia.setPath(userInfoBean?.profile)
        val images = ArrayList<LocalMedia>()
        images.add(localMedia)
        PictureSelector.create(getActivity())
            .themeStyle(R.style.picture_default_style) // xml设置主题
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 设置屏幕旋转方向
            .isNotPreviewDownload(true)
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .openExternalPreview(0, images)
    }

    /**
     * Sends a friend request through the Tencent IM friendship manager, addressed to the member's
     * numeric id as a string.
     */
    private fun showAddFriendDialog(userInfo: UserInfoBean) {
        AddFriendDialog.Builder(getContext())
            .setListener(object : AddFriendDialog.OnAddFriendListener {
                override fun onSend(dialog: BaseDialog?, addWording: String, remark: String) {
                    val application = V2TIMFriendAddApplication(userInfo.id.toString())
                    // Wording and remark are set only when the user typed them, so empty input
                    // leaves the SDK fields at their defaults.
                    if (!TextUtils.isEmpty(addWording)) {
                        application.addWording = addWording
                    }
                    if (!TextUtils.isEmpty(remark)) {
                        application.friendRemark = remark
                    }
                    application.addSource = "android"
                    V2TIMManager.getFriendshipManager().addFriend(application,
                        object : V2TIMValueCallback<V2TIMFriendOperationResult?> {
                            override fun onSuccess(v2TIMFriendOperationResult: V2TIMFriendOperationResult?) {
                                LogUtils.i("addFriend onSuccess")
                                // Specific SNS result codes each map to a fixed toast, and 0 shows
                                // a success toast. A null result gives a null resultCode, which
                                // matches no branch, so the last branch toasts "null null".
                                val resultCode = v2TIMFriendOperationResult?.resultCode
                                if (resultCode == 0) {
                                    toast("成功")
                                } else if (resultCode == 30539) {
                                    toast("等待好友审核同意")
                                } else if (resultCode == 30525) {
                                    toast("您已被被对方设置为黑名单")
                                } else if (resultCode == 30516) {
                                    toast("对方已禁止加好友")
                                } else if (resultCode == 30515) {
                                    toast("被加好友在自己的黑名单中")
                                } else if (resultCode == 30014) {
                                    toast("对方的好友数已达系统上限")
                                } else if (resultCode == 30010) {
                                    toast("您的好友数已达系统上限")
                                } else if (resultCode == 30001) {
                                    // Code 30001 is split further by resultInfo: only the exact
                                    // string Err_SNS_FriendAdd_Friend_Exist gets the
                                    // already-a-friend toast.
                                    if (TextUtils.equals(
                                            v2TIMFriendOperationResult!!.resultInfo,
                                            "Err_SNS_FriendAdd_Friend_Exist"
                                        )
                                    ) {
                                        toast("对方已是您的好友")
                                    } else {
                                        toast("您的好友数已达系统上限")
                                    }
                                } else {
                                    toast(
                                        v2TIMFriendOperationResult?.resultCode.toString() + " " + v2TIMFriendOperationResult?.resultInfo
                                    )
                                }
                            }

                            // Transport or SDK failures show the raw code and description to the
                            // user as well as logging them.
                            override fun onError(code: Int, desc: String?) {
                                LogUtils.i("addFriend err code = $code , desc = $desc")
                                toast("addFriend err code = $code , desc = $desc")
                            }
                        })
                }

            })
            ?.show()
    }

    private fun requestAttention() {
        userInfoBean?.also {
            // Toggles the follow state: 0 asks to follow (1), and 1 or 2 asks to unfollow (0). The
            // chosen value is kept in state so the attentionResponse observer can post it.
            state = if (it.isAttention() == 0) {
                1
            } else {
                0
            }
            mineViewModel.attention(it.id, state)
        }
    }

    /**
     * There are three outcomes: an unknown balance loads the viewer's info first, a balance below
     * the price offers a recharge, and anything else opens the gift dialog.
     */
    private fun sendFlower() {
        // balance not known yet: load the own user info first
        if (balance == -1) {
            mineViewModel.getUserInfo()
            // The loaded info also refreshes the gift banner's avatar and nickname, and replaces
            // the balance seeded in initData.
            mineViewModel.userInfoResponse.observe(this,
                Observer<UserInfoBean> { infoBean ->
                    Glide.with(getContext()).load(infoBean.profile)
                        .into(findViewById(R.id.iv_sender_avatar))
                    findViewById<AppCompatTextView>(R.id.tv_sender_nickname).text =
                        infoBean.nickname
                    balance = infoBean.dingCoin
                    // If the freshly loaded balance is below the price, this tap shows nothing.
                    // The next tap sees a known balance and takes the recharge branch.
                    if (balance >= flowerPrice) {
                        showSendFlowerDialog()
                    }
                })
        } else if (balance < flowerPrice) {
            showRechargeDialog()
        } else {
            showSendFlowerDialog()
        }
    }

    /**
     * Passes the shared view model and the current price. A successful send comes back as a
     * "sendGift" message, which lowers the balance.
     */
    private fun showSendFlowerDialog() {
        userInfoBean?.also {
            SendGiftDialog.Builder(getContext())
                .initViewModel(mineViewModel)
                .initData(it, flowerPrice)
                .show()
        }
    }

    /**
     * For example, a price of 3 and a balance of 1 put 3 into the title string and 1 into the body
     * string. Confirming opens the wallet screen and closes the dialog.
     */
    private fun showRechargeDialog() {
        val view = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_dialog_send_flower_content, null)
        view.findViewById<AppCompatTextView>(R.id.tv_content).text =
            String.format(getString(R.string.dk_send_flower_dialog_balance), balance)
        UIDialog.Builder(getContext()).setCustomView(view)
            .setText(
                R.id.tv_ui_title,
                String.format(getString(R.string.dk_send_flower_dialog_title), flowerPrice)
            )
            .setConfirm(getString(R.string.dk_to_recharge))
            .setOnClickListener(R.id.tv_ui_cancel) { dialog, _ -> dialog.dismiss() }
            .setOnClickListener(R.id.tv_ui_confirm) { dialog, _ ->
                ActivityUtils.startActivity(WalletActivity::class.java)
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Builds the IM ChatInfo with type 1, the member id as a string and the nickname as the chat
     * title. It is passed to ChatActivity as a Serializable under "chatInfo".
     */
    private fun startChatActivity(userInfo: UserInfoBean) {
        val info = ChatInfo()
        info.type = 1
        info.id = userInfo.id.toString()
        info.chatName = userInfo.nickname
        val bundle = Bundle()
        bundle.putSerializable("chatInfo", info)
        ActivityUtils.startActivity(bundle, ChatActivity::class.java)
    }
}
