/*
 * Holds a title string and a content string, with no behaviour.
 */
package app.model;

public class LabelPair {
    public String title; //标签名称
    public String content; // 标签内容
}
