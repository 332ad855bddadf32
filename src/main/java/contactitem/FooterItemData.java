package contactitem;

/**
 * 通讯录列表尾部 item 的数据。
 */
public class FooterItemData {
}
