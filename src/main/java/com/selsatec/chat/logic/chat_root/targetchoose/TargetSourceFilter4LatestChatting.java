package com.selsatec.chat.logic.chat_root.targetchoose;

import chatting.LatestChattingItem;

import java.io.Serializable;

/**
 * 目标选择器的数据源过滤器：allow返回false的条目不显示。Serializable, as it travels in an Intent.
 */
public interface TargetSourceFilter4LatestChatting extends Serializable {
    boolean allow(LatestChattingItem originalData);
}
