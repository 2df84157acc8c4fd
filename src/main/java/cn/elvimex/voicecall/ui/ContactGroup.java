/*
 * Holds a named group of contacts together with an area string that PhoneLocationUtil.getLocation
 * derives from the name when the group is built. The no-argument constructor leaves name and area
 * null and starts with an empty list.
 */
package cn.elvimex.voicecall.ui;

import android.content.Context;

import java.util.ArrayList;

import cn.elvimex.voicecall.common.PhoneLocationUtil;

public final class ContactGroup {
    String area;
    ArrayList contacts;
    String name;

    public ContactGroup() {
        contacts = new ArrayList();
    }

    public ContactGroup(String name, ArrayList contacts, Context context) {
        this.name = name;
        // Keeps the caller's list as given.
        this.contacts = contacts;
        // The area is looked up once, here; later it only changes through setArea.
        area = PhoneLocationUtil.getLocation(context, name);
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    public final String getArea() {
        return area;
    }

    public final void setArea(String area) {
        this.area = area;
    }

    public final void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }
}
