// Stands in for the chat server's DTO GiftProcessResult.
package com.evaserver.chat.http.logic.dto;

/**
 * sendGift 的结果。result_code "1" sent, "0" failed (result_desc says why); src_balance is the
 * sender's coins after the gift.
 */
public class GiftProcessResult {
    private String result_code;
    private String result_desc;
    private String record_id;
    private String gift_ident;
    private String src_uid;
    private String dest_uid;
    private int src_balance;

    public String getResult_code() { return result_code; }
    public String getResult_desc() { return result_desc; }
    public String getRecord_id() { return record_id; }
    public String getGift_ident() { return gift_ident; }
    public String getSrc_uid() { return src_uid; }
    public String getDest_uid() { return dest_uid; }
    public int getSrc_balance() { return src_balance; }
}
