/*
 * Orders friends by first name with String.compareTo, which is case-sensitive, so "Zed" sorts
 * before "adam".
 */
package com.tordavia.android.v.b.adapter;

import com.tordavia.android.v.b.model.AllFriend;

import java.util.Comparator;

public class LetterSectionListItemComparator implements Comparator<AllFriend> {
    @Override
    public int compare(AllFriend i1, AllFriend i2) {
        return i1.getFirst_name().compareTo(i2.getFirst_name());
    }

}
