/*
 * Shows the signed-in user's profile screen, with counters, avatar, nickname, signature,
 * background, sign-in state and a notice marquee, above a two-tab pager. initView wires the views
 * and the pager. initData draws the cached "userInfo" first, then attaches observers that keep it
 * current. Every profile reload goes through mineViewModel.getUserInfo(), whose userInfoResponse
 * observer stores the result in mUserInfo and SPUtils and redraws through updateView. Changing the
 * background chains picker, upload, modifySelfInfo and a final reload before the new image
 * appears.
 */
package com.telvinix.yibankeji.ui.mine

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.telvinix.frame.base.BaseFragmentAdapter
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.UserInfoBean
import com.telvinix.yibankeji.database.request.ModifyInfoRequest
import com.telvinix.yibankeji.frame.aop.Permissions
import com.telvinix.yibankeji.frame.common.DinkBaseFragment
import com.telvinix.yibankeji.ui.MainActivity
import com.telvinix.yibankeji.ui.mine.setting.SettingActivity
import com.telvinix.yibankeji.ui.mine.wallet.WalletActivity
import com.telvinix.yibankeji.ui.message.NoticeIndexActivity
import com.telvinix.yibankeji.ui.widget.XCollapsingToolbarLayout
import com.telvinix.yibankeji.util.GlideEngine
import com.telvinix.yibankeji.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sunfusheng.marqueeview.MarqueeView

import kotlinx.android.synthetic.main.fragment_mine.*

import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Listens for scrim changes to recolor the title bar and for pull-to-refresh to reload the
 * profile.
 */
class MineFragment : DinkBaseFragment<MainActivity>(),
    XCollapsingToolbarLayout.OnScrimsListener, OnRefreshListener {

    /**
     * Koin resolves this view model lazily; the same instance is also handed to MineDataFragment,
     * so both share its responses.
     */
    private val mineViewModel: MineViewModel by viewModel<MineViewModel>()

    lateinit var pagerAdapter: BaseFragmentAdapter<DinkBaseFragment<MainActivity>>
    /**
     * Title indexes must match the order fragments are added in initMagicIndicator: index 0 is the
     * dynamic tab, index 1 the data tab.
     */
    val channelList = arrayOf("动态","个人资料")
    private var mineDynamicFragment: MineDynamicFragment? = null
    private var mineDataFragment: MineDataFragment? = null
    /**
     * Stays null until the cache or the server supplies a profile; while null, updateView draws
     * nothing and the tap branches wrapped in let ignore the tap.
     */
    private var mUserInfo: UserInfoBean? = null
    private var marqueeView: MarqueeView<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine

    }

    override fun initView() {
        // 设置状态栏沉浸
        ImmersionBar.setTitleBar(
            this, mine_tool_bar
        )

        mine_tool_bar_layout.setOnScrimsListener(this)
        // Only pull-to-refresh is used; the refresh spinner is stopped in the userInfoResponse
        // observer, not here.
        refresh_layout.setOnRefreshListener(this)
        refresh_layout.setEnableLoadMore(false)
        marqueeView = findViewById<MarqueeView<String>>(R.id.marqueeView)
        // Assigning flags replaces every existing paint flag, including anti-aliasing, which is
        // why the next line turns it back on.
        tv_edit_data.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_edit_data.paint.isAntiAlias = true
        // Each view listed here is handled in onClick by identity comparison, so a newly added
        // view also needs a branch there.
        setOnClickListener(
            iv_avatar,
            tv_nickname,
            tv_signature,
            ll_sign_in_layout,
            layout_secret_love,
            layout_secret_loved,
            layout_follow,
            layout_fans,
            layout_visitor,
            rl_wallet,
            rl_gift,
            iv_change_bg,
            tv_edit_data,
        )

        initMagicIndicator()
    }

    private fun initMagicIndicator(){
        mineDynamicFragment = MineDynamicFragment()
        mineDataFragment = MineDataFragment(mineViewModel)
        pagerAdapter = BaseFragmentAdapter<DinkBaseFragment<MainActivity>>(this)
        pagerAdapter.addFragment(mineDynamicFragment)
        pagerAdapter.addFragment(mineDataFragment)
        // Lazy mode is set before the adapter is attached to view_pager.
        pagerAdapter.setLazyMode(true)
        view_pager.adapter = pagerAdapter
        magic_indicator.setBackgroundColor(Color.WHITE)

        val commonNavigator = CommonNavigator(context)
        // Pivot 0.65 sets where the selected title settles when the title bar scrolls.
        commonNavigator.setScrollPivotX(0.65f)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return channelList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                    SimplePagerTitleView(context)
                simplePagerTitleView.text = channelList[index]
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.normalColor = ContextCompat.getColor(context,R.color.AAAAAA)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context,R.color.C333333)
                // Tapping a title only changes the pager page; the indicator follows through the
                // page-change listener below.
                simplePagerTitleView.setOnClickListener { view_pager.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth (14dp) instead of the title's
                // width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight =
                    UIUtil.dip2px(context, 4.0).toFloat()
                indicator.lineWidth =
                    UIUtil.dip2px(context, 14.0).toFloat()
                indicator.roundRadius =
                    UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(Color.parseColor("#D500F9"))
                return indicator
            }
        })
        magic_indicator.navigator = commonNavigator
        // The indicator is not bound to the pager any other way, so it moves only because each
        // pager event is forwarded here.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                magic_indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                magic_indicator.onPageSelected(position)
                view_pager.reMeasureCurrentPage(position)

            }

            override fun onPageScrollStateChanged(state: Int) {
                magic_indicator.onPageScrollStateChanged(state)
            }
        })
    }

    override fun initData() {
        // The cached copy is drawn first so the screen is filled before any network reply; if
        // nothing is cached, updateView returns early.
        mUserInfo = SPUtils.getParcelable("userInfo", UserInfoBean::class.java)
        updateView()
        requestMarqueeData()

        // Unread markers are cleared locally without a request; "login", "updateMineInfo",
        // "authSuccess" and "recharge" trigger a full profile reload; any other message is
        // ignored.
        mineViewModel.defUI.msgEvent.observe(this) {
            when (it.msg) {
                "updateVisitorUnread" -> {
                    layout_visitor.showUnread(false)

                }
                "updateGiftUnread" -> {
                    iv_gift_unread.visibility = View.GONE
                }
                "login",
                "updateMineInfo",
                "authSuccess",
                "recharge" -> {
                    requestData()
                }
                "updateFansUnread" -> {
                    layout_fans.showUnread(false)
                }
            }
        }
        // This observer is where the shown code writes the "userInfo" cache, so the next initData
        // starts from the latest server copy.
        mineViewModel.userInfoResponse.observe(this) {
            refresh_layout.finishRefresh()
            mUserInfo = it
            SPUtils.put("userInfo", it)
            updateView()
        }

        // The modify reply carries no profile, so a fresh fetch is needed to show the new values.
        mineViewModel.modifySelfInfoResponse.observe(this){
            requestData()
        }
        // Only the first uploaded entry becomes the background; a null or empty reply changes
        // nothing.
        mineViewModel.uploadResponse.observe(this) {
            if (it != null && it.size > 0)
                mineViewModel.modifySelfInfo(ModifyInfoRequest(background = it[0]))
        }
    }

    private fun updateView() {
        // Everything below dereferences mUserInfo with !!, relying on this check.
        mUserInfo ?: return
        layout_secret_love.setValue(mUserInfo!!.loveNum.toString())
        layout_secret_loved.setValue(mUserInfo!!.beLoveNum.toString())
        layout_follow.setValue(mUserInfo!!.attentionNum.toString())
        // The fans dot shows when any new fans exist, e.g. addFansNum 3 shows it and 0 hides it.
        layout_fans.setValue(mUserInfo!!.beAttentionNum.toString())
            .showUnread(mUserInfo!!.addFansNum > 0)
        layout_visitor.setValue(mUserInfo!!.visitorNum.toString())
            .showUnread(mUserInfo!!.addVisitorNum > 0)

        if (TextUtils.isEmpty(mUserInfo!!.profile)) {
            // Starting from the male image means any gender other than 1 or 2 also gets the male
            // placeholder.
            var defaultRes: Int = R.drawable.img_male_select
            // 1: male, 2: female
            when (mUserInfo!!.gender) {
                1 -> {
                    defaultRes = R.drawable.img_male_select
                }
                2 -> {
                    defaultRes = R.drawable.img_female_select
                }
            }
            Glide.with(this).load(defaultRes).into(iv_avatar)
        } else {
            Glide.with(this).load(mUserInfo!!.profile).into(iv_avatar)

        }

        tv_nickname.text = mUserInfo!!.nickname

        iv_ad_vip.visibility = if (mUserInfo!!.isAdVip == 1) View.VISIBLE else View.GONE

        // For a gender other than 1 or 2 the drawable stays null, which clears the icon beside the
        // nickname; the whole step is skipped when the fragment has no context.
        var drawable: Drawable? = null
        context?.let {
            when (mUserInfo!!.gender) {
                1 -> {
                    drawable = ContextCompat.getDrawable(it, R.drawable.icon_mine_male)
                }
                2 -> {
                    drawable = ContextCompat.getDrawable(it, R.drawable.icon_mine_female)
                }
            }
            tv_nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }

        tv_signature.text =
            if (TextUtils.isEmpty(mUserInfo!!.introduction)) getString(R.string.dk_hint_input_introduction) else mUserInfo!!.introduction


        // An empty background string falls back to the bundled top image.
        Glide.with(this)
            .load(if (TextUtils.isEmpty(mUserInfo!!.background)) R.drawable.img_mine_top_bg else mUserInfo!!.background)
            .into(iv_background)
        // Only an exact 0 hides the gift dot; any other value shows it.
        iv_gift_unread.visibility = if (mUserInfo!!.addFlowerNum == 0) View.GONE else View.VISIBLE
        // The sign-in label comes from a separate stored "sign" flag, not from the user info.
        val signed = SPUtils.getBoolean("sign")!!
        tv_sign_in.text = getString(if (signed) R.string.dk_btn_signed else R.string.dk_btn_sign_in)

    }


    private fun requestMarqueeData() {
        // The request is sent before the observer is attached; each emission rebuilds the marquee
        // from the notices' content fields.
        mineViewModel.notice()
        mineViewModel.noticeResponse.observe(this) {
            val list = arrayListOf<String>()
            it.forEach {
                list.add(it.content)
            }
            marqueeView?.startWithList(list)
            // Every marquee item opens the same notice list screen, whichever item was tapped.
            marqueeView?.setOnItemClickListener { _, _ ->
                ActivityUtils.startActivity(NoticeIndexActivity::class.java)
            }
        }
    }

    override fun onRightClick(v: View) {
        // 跳转到设置界面
        ActivityUtils.startActivity(SettingActivity::class.java)
    }

    /**
     * Refreshes the dynamic tab directly and reloads the profile; the spinner ends when
     * userInfoResponse arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mineDynamicFragment?.refreshData()
        requestData()
    }

    override fun onClick(v: View) {
        // Branches are tested in order and the first match wins; a view with no branch does
        // nothing.
        when {
            v == iv_avatar || v == tv_nickname || v == tv_signature || v == tv_edit_data -> {
                ActivityUtils.startActivity(PersonalDataEditActivity::class.java)
            }
            v == ll_sign_in_layout -> {
                // Opens sign-in only after a profile is loaded, because the invite code comes from
                // it.
                mUserInfo?.let {
                    val bundle = Bundle()
                    bundle.putString("inviteCode", it.inviteCode)
                    ActivityUtils.startActivity(bundle, SignInActivity::class.java)
                }
            }
            v == layout_secret_love -> {
                //我的悄悄喜欢
                startWithAuthActivity(SecretLoveActivity::class.java)
            }
            v == layout_secret_loved -> {

            }
            // Follow and fans open the same screen; type 1 is the follow list, type 2 the fans
            // list, both for the user's own id.
            v == layout_follow -> {
                mUserInfo?.let {
                    val bundle = Bundle()
                    bundle.putInt("type", 1)
                    bundle.putInt("personType", 1)
                    bundle.putLong("memberId", it.id)
                    startWithAuthActivity(bundle, AttentionActivity::class.java)
                }
            }
            v == layout_fans -> {
                mUserInfo?.let {
                    val bundle = Bundle()
                    bundle.putInt("type", 2)
                    bundle.putInt("personType", 1)
                    bundle.putLong("memberId", it.id)
                    startWithAuthActivity(bundle, AttentionActivity::class.java)
                }
            }
            v == layout_visitor -> {
                startWithAuthActivity(VisitorActivity::class.java)
            }
            // Wallet receives the coin and wealth balances from the loaded profile rather than
            // fetching them itself.
            v == rl_wallet -> {
                mUserInfo?.let {
                    val bundle = Bundle()
                    bundle.putInt("dingCoin", it.dingCoin)
                    bundle.putInt("wealth", it.wealth)
                    startWithAuthActivity(bundle, WalletActivity::class.java)
                }
            }
            v == rl_gift -> {
                startWithAuthActivity(ReceivedGiftActivity::class.java)
            }
            v == iv_change_bg -> {
                choosePicture()
            }
        }
    }

    @Permissions(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.CAMERA
    )
    /**
     * Starts the background change: one image is picked, compressed and cropped; its compressed
     * file is uploaded, the upload reply feeds modifySelfInfo, and that reply triggers the reload
     * that redraws iv_background.
     */
    private fun choosePicture() {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎
            .isCompress(true) //是否压缩
            .selectionMode(PictureConfig.SINGLE) // 单选
            .isEnableCrop(true)// 是否裁剪
            .withAspectRatio(1, 1)
            .freeStyleCropEnabled(true)
            .forResult(object :
                OnResultCallbackListener<LocalMedia> {
                // selectionMode(PictureConfig.SINGLE) allows only one image, so only the first entry is read.
                // compressPath is used because compression is turned on above.
                override fun onResult(result: List<LocalMedia>) {
                    // 结果回调
                    val compressPath = result[0].compressPath
                    uploadPicture(compressPath)
                }

                // Cancelling leaves the current background unchanged.
                override fun onCancel() {
                    // 取消
                }
            })
    }

    fun uploadPicture(compressPath: String) {
        var file = FileUtils.getFileByPath(compressPath)

        val mediaTypeStr = "image/*"
        val fileRequestBody = RequestBody.create(mediaTypeStr.toMediaTypeOrNull(), file)
        var uploadfiles = ArrayList<MultipartBody.Part>()

        uploadfiles.add(
            MultipartBody.Part.createFormData(
                "file",
                file.name,
                fileRequestBody
            )
        )
        mineViewModel.upload(uploadfiles)
    }

    /**
     * Only sends the request; the result arrives through userInfoResponse, which redraws the
     * screen.
     */
    private fun requestData() {
        LogUtils.e("请求个人信息")
        mineViewModel.getUserInfo()
    }

    /**
     * When shown is true the bar gets a white background with a dark back color and black settings
     * icon; otherwise it turns transparent with white tint and the light settings icon.
     */
    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout, shown: Boolean) {
        if (shown) {
            context?.let {
                title_bar.setLeftColor(ContextCompat.getColor(it, R.color.C333333))
            }
            title_bar.setBackgroundColor(Color.WHITE)
            title_bar.setRightIcon(R.drawable.icon_mine_setting_black)
        } else {
            context?.let {
                title_bar.setLeftColor(ContextCompat.getColor(it, R.color.white))
            }
            title_bar.setBackgroundColor(Color.TRANSPARENT)
            //设置右侧的图片
            title_bar.setRightIcon(R.drawable.icon_mine_setting)
        }
    }
}
