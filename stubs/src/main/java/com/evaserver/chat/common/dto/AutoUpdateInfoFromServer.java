// Stands in for the chat server's DTO AutoUpdateInfoFromServer.
package com.evaserver.chat.common.dto;

/** 客户端自动更新信息（只有解析方法，没有请求会返回它）。Field names are the JSON keys. */
public class AutoUpdateInfoFromServer {
    private int latest_version_code;
    private String latest_version_name;
    private String download_url;
    private String update_desc;
    private boolean force_update;

    public int getLatest_version_code() { return latest_version_code; }
    public String getLatest_version_name() { return latest_version_name; }
    public String getDownload_url() { return download_url; }
    public String getUpdate_desc() { return update_desc; }
    public boolean isForce_update() { return force_update; }
}
