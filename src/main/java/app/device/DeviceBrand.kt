/*
 * Exposes lazily computed flags telling whether the device's build brand, lowercased with a fixed
 * US locale, matches a given manufacturer.
 */
package app.device

import android.os.Build

import java.util.Locale

object DeviceBrand {

    private val brand by lazy { Build.BRAND.lowercase(Locale.US) }

    val isHuaweiOrHonor by lazy { brand in listOf("huawei", "honor") }
    val isXiaomi by lazy { brand == "xiaomi" }
    val isOppo by lazy { brand == "oppo" }
    val isOnePlus by lazy { brand == "oneplus" }
    val isVivo by lazy { brand == "vivo" }
    val isMeizu by lazy { brand == "meizu" }

}
