package com.zendetor.event;

/**
 * 打开了用户主页的事件
 */
public class UserCenterOpenedEvent
{
    /**
     * 创建一个UserCenterOpenedEvent
     */
    public UserCenterOpenedEvent()
    {

    }
}
