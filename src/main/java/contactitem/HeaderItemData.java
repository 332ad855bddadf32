package contactitem;

/**
 * 通讯录列表头部 item 的数据。静态的头部行（加好友、群聊）直接使用本类。
 */
public class HeaderItemData {
}
