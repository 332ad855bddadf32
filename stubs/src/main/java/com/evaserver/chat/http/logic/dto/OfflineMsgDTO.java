// Stands in for the chat server's DTO OfflineMsgDTO.
package com.evaserver.chat.http.logic.dto;

/** 离线消息（只有解析方法，没有请求会返回它）。Field names are the JSON keys. */
public class OfflineMsgDTO {
    private String src_uid;
    private String dest_uid;
    private String msg_type;
    private String msg_content;
    private String create_time;

    public String getSrc_uid() { return src_uid; }
    public String getDest_uid() { return dest_uid; }
    public String getMsg_type() { return msg_type; }
    public String getMsg_content() { return msg_content; }
    public String getCreate_time() { return create_time; }
}
