/*
 * Holds one shortcut item's name, number, binding, avatar and edit state, exposed through public
 * fields plus getters and setters. The six-argument constructor marks a new item as modified and
 * pending a rule send, and gives it an empty items list. The no-arg constructor leaves items null,
 * both flags false and id 0, so such instances need their fields filled before use.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷项配置信息
 */
public class ShortcutItem {
    public String name; //名称
    public String number; //号码
    public int bindType;
    public int avatar;
    public String modifyTime;
    public boolean locked;
    public String hwCode;
    public String mode;
    public boolean modify;
    public boolean sendRule;
    public List<String> items;
    public int id;

    public ShortcutItem() {
    }

    /**
     * This constructor leaves modifyTime, locked and id unset, so they keep their defaults of
     * null, false and 0.
     */
    public ShortcutItem(String name, String number, int bindType, int avatar, String hwCode, String mode) {
        this.name = name;
        this.number = number;
        this.bindType = bindType;
        this.avatar = avatar;
        this.hwCode = hwCode;
        this.mode = mode;
        modify = true;
        sendRule = true;
        items = new ArrayList<>();
    }

    public int getBindType() {
        return bindType;
    }

    public int getAvatar() {
        return avatar;
    }

    public int getId() {
        return id;
    }

    public String getHwCode() {
        return hwCode;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }

    public void setHwCode(String hwCode) {
        this.hwCode = hwCode;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public List<String> getItems() {
        return items;
    }

    public boolean isModify() {
        return modify;
    }

    public boolean isSendRule() {
        return sendRule;
    }

    /**
     * There are no setters for id, number or items, so those are written only through the public
     * fields.
     */
    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setSendRule(boolean sendRule) {
        this.sendRule = sendRule;
    }
}
