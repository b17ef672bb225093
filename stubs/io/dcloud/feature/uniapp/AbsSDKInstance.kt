// Stand-in for the uni-app runtime's page instance, which gives a module its page's Context.
package io.dcloud.feature.uniapp

import android.content.Context

open class AbsSDKInstance(val context: Context)
