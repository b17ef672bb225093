// Stand-in for the uni-app runtime's callback to a page's JS: invoke hands the page one answer.
package io.dcloud.feature.uniapp.bridge

fun interface UniJSCallback {
    fun invoke(data: Any)
}
