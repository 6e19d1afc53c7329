// Stand-in for the WeChat SDK's request type (the WeChat app can't be had here): no member is called.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
