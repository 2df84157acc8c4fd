/*
 * Holds one address-book entry; name and number are fixed after construction, while the call count
 * can be changed in place so every list sharing the object sees it. equals is not overridden, so
 * list lookups compare identity.
 */
package cn.elvimex.voicecall.model;

/**
 * 联系人：姓名、号码和拨打次数
 */
public final class ContactEntity {
    private String name;
    private String phoneNum;
    private int callCount;

    public ContactEntity(String name, String phoneNum, int callCount) {
        this.name = name;
        this.phoneNum = phoneNum;
        this.callCount = callCount;
    }

    public final String getName() {
        return name;
    }

    public final String getPhoneNum() {
        return phoneNum;
    }

    public final int getCallCount() {
        return callCount;
    }

    public final void setCallCount(int callCount) {
        this.callCount = callCount;
    }
}
