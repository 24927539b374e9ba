package com.norsavio.online.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.fragment.app.FragmentActivity

/**
 * Returns false for a null context or, on API 17 and later, for a destroyed activity; any other
 * context counts as available.
 */
fun Context?.isAvailable(): Boolean {
    this ?: return false
    if (this is Application) {
        return true
    }
    // isDestroyed only exists from API 17, so older devices skip this check and fall through to
    // true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (this is FragmentActivity) {
            if (isDestroyed) {
                return false
            }
        } else if (this is Activity) {
            if (isDestroyed) {
                return false
            }
        } else {
            return true
        }
    }
    return true
}
