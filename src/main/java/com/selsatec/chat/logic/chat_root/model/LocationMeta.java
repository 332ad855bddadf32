/*
 * An empty Serializable marker whose only member is the serialization version id, kept fixed at 1.
 */
package com.selsatec.chat.logic.chat_root.model;

import java.io.Serializable;

/**
 * 位置消息的元数据（由本模块之外的位置界面使用；此处只需能放进Intent）。
 */
public class LocationMeta implements Serializable {
    private static final long serialVersionUID = 1L;
}
