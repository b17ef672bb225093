// Stand-in for the uni-app runtime's module base class; the runtime sets the page instance.
package io.dcloud.feature.uniapp.common

import io.dcloud.feature.uniapp.AbsSDKInstance

open class UniModule {
    lateinit var mUniSDKInstance: AbsSDKInstance
}
