/*
 * Subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package cn.ixmetia.smart.community.push;

import cn.jpush.android.service.JCommonService;

public class MyJPushService  extends JCommonService {
}
