/*
 * Sets up the app's libraries when the process starts: the utility library, then MMKV storage,
 * then Koin with appModule, and then TUIKit.
 */
package com.telvinix.yibankeji

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tim.uikit.TUIKit
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        MMKV.initialize(this)
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        TUIKit.init(this)
    }
}
