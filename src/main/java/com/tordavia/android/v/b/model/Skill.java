/*
 * Wraps a single skill text in a mutable holder; the no-argument constructor leaves it null.
 */
package com.tordavia.android.v.b.model;

public class Skill {

    String text_skil;

    public Skill(){

    }

    public Skill(String skil){
        this.text_skil = skil;
    }

    public String getText_skil() {
        return text_skil;
    }

    public void setText_skil(String text_skil) {
        this.text_skil = text_skil;
    }
}
