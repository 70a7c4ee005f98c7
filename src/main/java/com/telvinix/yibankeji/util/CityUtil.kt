package com.telvinix.yibankeji.util

import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telvinix.yibankeji.R
import com.telvinix.yibankeji.database.entity.Province

/**
 * The areas of res/raw/area.json: provinces, their cities, and the cities' areas, each with a
 * 6-digit code.
 */
object CityUtil {

    private val provinces: List<Province> by lazy {
        Utils.getApp().resources.openRawResource(R.raw.area).reader().use {
            Gson().fromJson<List<Province>>(it, object : TypeToken<List<Province>>() {}.type)
        }
    }

    fun getProvinceList(): List<Province> = provinces

    /**
     * "Province City Area" for an area code; the code itself when it names no area.
     */
    fun getNameByCode(code: String): String {
        for (province in provinces) {
            for (city in province.cityList) {
                city.areaList.find { it.code == code }?.let {
                    return "${province.name} ${city.name} ${it.name}"
                }
            }
        }
        return code
    }
}
