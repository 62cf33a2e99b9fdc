package com.wellavia.getui.push

import com.igexin.sdk.PushService

/**
 * 推送服务
 */
class WellaViaPushService : PushService() {
}
