package com.selsatec.chat.logic.chat_friend.gift;

/**
 * 礼物组件的生命周期。The gifts component is outside this part of the app and nothing here
 * creates a GiftPresenter, so the hooks do nothing.
 */
public class GiftPresenter {
    public void init() {
    }

    public void refresh() {
    }

    public void release() {
    }
}
