package cn.elvimex.voicecall.ui;

import android.content.Context;

import java.util.ArrayList;

import cn.elvimex.voicecall.common.PhoneLocationUtil;

/**
 * A name with its contacts and the area looked up for that name.
 */
public final class ContactGroup {
    String area;
    ArrayList contacts;
    String name;

    public ContactGroup() {
        contacts = new ArrayList();
    }

    public ContactGroup(String s, ArrayList arraylist, Context context) {
        contacts = new ArrayList();
        name = s;
        // Keeps the caller's list as given, replacing the empty list made just above.
        contacts = arraylist;
        // The area is looked up from name, so name must be set before this line.
        area = PhoneLocationUtil.getLocation(context, name);
    }

    public final ArrayList getContacts() {
        return contacts;
    }

    public final String getArea() {
        return area;
    }

    public final void setArea(String s) {
        area = s;
    }

    public final void setContacts(ArrayList arraylist) {
        contacts = arraylist;
    }
}
